package org.fenbelia.studios.customimagedice.dao;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "DICE_SET". Type 0 is a dice set, type 1 a card deck; randomOrientation
 * holds a RandomOrientationEnum value.
 */
public class DiceSet {

    private Long id;
    private String name;
    private int type;
    private Date lastUsed;
    private Integer randomOrientation;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<Die> dice;

    public DiceSet() {
    }

    public DiceSet(Long id, String name, int type, Date lastUsed, Integer randomOrientation) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.lastUsed = lastUsed;
        this.randomOrientation = randomOrientation;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(Date lastUsed) {
        this.lastUsed = lastUsed;
    }

    public Integer getRandomOrientation() {
        return randomOrientation;
    }

    public void setRandomOrientation(Integer randomOrientation) {
        this.randomOrientation = randomOrientation;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Die> getDice() {
        if (dice == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DieDao targetDao = daoSession.getDieDao();
            List<Die> diceNew = targetDao._queryDiceSet_Dice(id);
            synchronized (this) {
                if (dice == null) {
                    dice = diceNew;
                }
            }
        }
        return dice;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDice() {
        dice = null;
    }

    /**
     * A new, unsaved set with the same name, type, last use and orientation, and no dice.
     */
    public DiceSet newInstanceClone() {
        return new DiceSet(null, name, type, lastUsed, randomOrientation);
    }

}
