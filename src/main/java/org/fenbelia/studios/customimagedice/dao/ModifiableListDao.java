package org.fenbelia.studios.customimagedice.dao;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * greenDAO answers a query without rows with the shared immutable empty list, but the screens add
 * to and remove from the lists that they get, so every list loaded here is a list of its own.
 */
public abstract class ModifiableListDao<T, K> extends AbstractDao<T, K> {

    public ModifiableListDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected List<T> loadAllFromCursor(Cursor cursor) {
        return new ArrayList<>(super.loadAllFromCursor(cursor));
    }
}
