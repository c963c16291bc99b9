package org.fenbelia.studios.customimagedice.dao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table "DIE". count is how many of this die a roll starts with.
 */
public class Die {

    private Long id;
    private String name;
    private int count;
    private Long diceSetId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private DiceSet diceSet;
    private Long diceSet__resolvedKey;

    private List<DieSide> dieSides;

    public Die() {
    }

    public Die(Long id, String name, int count, Long diceSetId) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.diceSetId = diceSetId;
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Long getDiceSetId() {
        return diceSetId;
    }

    public void setDiceSetId(Long diceSetId) {
        this.diceSetId = diceSetId;
    }

    /** To-one relationship, resolved on first access. */
    public DiceSet getDiceSet() {
        Long __key = this.diceSetId;
        if (diceSet__resolvedKey == null || !diceSet__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DiceSetDao targetDao = daoSession.getDiceSetDao();
            DiceSet diceSetNew = targetDao.load(__key);
            synchronized (this) {
                diceSet = diceSetNew;
                diceSet__resolvedKey = __key;
            }
        }
        return diceSet;
    }

    public void setDiceSet(DiceSet diceSet) {
        synchronized (this) {
            this.diceSet = diceSet;
            diceSetId = diceSet == null ? null : diceSet.getId();
            diceSet__resolvedKey = diceSetId;
        }
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DieSide> getDieSides() {
        if (dieSides == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DieSideDao targetDao = daoSession.getDieSideDao();
            List<DieSide> dieSidesNew = targetDao._queryDie_DieSides(id);
            synchronized (this) {
                if (dieSides == null) {
                    dieSides = dieSidesNew;
                }
            }
        }
        return dieSides;
    }

    /**
     * A new, unsaved die with the same name and count, in no set and with no sides.
     */
    public Die newInstanceClone() {
        return new Die(null, name, count, null);
    }

}
