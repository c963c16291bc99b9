/*
 * Builds one DAO per table for a single session. Each DAO gets its own copy of the DaoConfig that
 * DaoMaster registered. The session links each entity class to its DAO. Entities loaded through
 * these DAOs get this session attached, and they use it to resolve their relations when first
 * asked.
 */
package org.fenbelia.studios.customimagedice.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAOs of one identity scope, so that a row loaded twice is the same entity object.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig diceSetDaoConfig;
    private final DaoConfig dieDaoConfig;
    private final DaoConfig dieSideDaoConfig;

    private final DiceSetDao diceSetDao;
    private final DieDao dieDao;
    private final DieSideDao dieSideDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning lets initIdentityScope set up a scope for this session alone instead of on the
        // master's shared config. A DAO class missing from the map fails here with
        // NullPointerException.
        diceSetDaoConfig = daoConfigMap.get(DiceSetDao.class).clone();
        diceSetDaoConfig.initIdentityScope(type);

        dieDaoConfig = daoConfigMap.get(DieDao.class).clone();
        dieDaoConfig.initIdentityScope(type);

        dieSideDaoConfig = daoConfigMap.get(DieSideDao.class).clone();
        dieSideDaoConfig.initIdentityScope(type);

        diceSetDao = new DiceSetDao(diceSetDaoConfig, this);
        dieDao = new DieDao(dieDaoConfig, this);
        dieSideDao = new DieSideDao(dieSideDaoConfig, this);

        // Lets the session's generic entity methods find the DAO for a given entity class.
        registerDao(DiceSet.class, diceSetDao);
        registerDao(Die.class, dieDao);
        registerDao(DieSide.class, dieSideDao);
    }

    public DiceSetDao getDiceSetDao() {
        return diceSetDao;
    }

    public DieDao getDieDao() {
        return dieDao;
    }

    public DieSideDao getDieSideDao() {
        return dieSideDao;
    }

}
