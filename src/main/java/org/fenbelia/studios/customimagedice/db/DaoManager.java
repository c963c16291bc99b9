/*
 * Opens the database named by DATABASE_NAME through DaoMaster and keeps the three table DAOs of a
 * single session as public fields of the one enum constant, for any caller to use.
 */
package org.fenbelia.studios.customimagedice.db;

import android.content.Context;

import org.fenbelia.studios.customimagedice.dao.DaoMaster;
import org.fenbelia.studios.customimagedice.dao.DaoSession;
import org.fenbelia.studios.customimagedice.dao.DiceSetDao;
import org.fenbelia.studios.customimagedice.dao.DieDao;
import org.fenbelia.studios.customimagedice.dao.DieSideDao;

/**
 * Holds the DAOs of the app's one database session. init must run before any screen reads them.
 */
public enum DaoManager {
    INSTANCE;

    public static final String DATABASE_NAME = "customimagedice-db";

    /**
     * These fields stay null until init runs, and calling init again replaces all three with DAOs
     * of a new session.
     */
    public DiceSetDao diceSetDao;
    public DieDao dieDao;
    public DieSideDao dieSideDao;

    public void init(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DATABASE_NAME, null);
        DaoSession daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        diceSetDao = daoSession.getDiceSetDao();
        dieDao = daoSession.getDieDao();
        dieSideDao = daoSession.getDieSideDao();
    }
}
