/*
 * Maps Die objects to rows of DIE for greenDAO. The table's columns, the Property ordinals, the
 * statement bind indexes and the cursor offsets all follow one order. DICE_SET_ID links each die
 * to its set. _queryDiceSet_Dice serves DiceSet.getDice and returns a set's dice sorted by id.
 * Attaching this session lets a die in turn load its set and its sides.
 */
package org.fenbelia.studios.customimagedice.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "DIE".
 */
public class DieDao extends AbstractDao<Die, Long> {

    public static final String TABLENAME = "DIE";

    /**
     * Properties of entity Die.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Count = new Property(2, int.class, "count", false, "COUNT");
        /**
         * The dice query reads this property to find the dice of one set.
         */
        public final static Property DiceSetId = new Property(3, Long.class, "diceSetId", false, "DICE_SET_ID");
    }

    private DaoSession daoSession;

    /**
     * Built on first use and then reused for every set.
     */
    private Query<Die> diceSet_DiceQuery;

    public DieDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DICE_SET_ID is a plain INTEGER with no foreign-key clause, so the database neither
        // checks that the set exists nor removes a die together with its set.
        db.execSQL("CREATE TABLE " + constraint + "\"DIE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"COUNT\" INTEGER NOT NULL ," + // 2: count
                "\"DICE_SET_ID\" INTEGER);"); // 3: diceSetId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DIE\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Die entity) {
        // Clears earlier values so unset fields are stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // count is a primitive, so it is always bound, which matches COUNT NOT NULL.
        stmt.bindLong(3, entity.getCount());

        Long diceSetId = entity.getDiceSetId();
        if (diceSetId != null) {
            stmt.bindLong(4, diceSetId);
        }
    }

    @Override
    protected void attachEntity(Die entity) {
        super.attachEntity(entity);
        // getDiceSet and getDieSides need this; they throw DaoException on a die without a
        // session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Die readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its property ordinal; for example, offset 0 reads
        // diceSetId from column 3.
        Die entity = new Die( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // count
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // diceSetId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Die entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCount(cursor.getInt(offset + 2));
        entity.setDiceSetId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(Die entity, long rowId) {
        // DieSide.setDie copies this id, so a die must be inserted before its sides are linked to
        // it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Die entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "dice" to-many relationship of DiceSet, in insertion order. */
    public List<Die> _queryDiceSet_Dice(Long diceSetId) {
        // The lock keeps two threads from building the shared query at the same time.
        synchronized (this) {
            if (diceSet_DiceQuery == null) {
                QueryBuilder<Die> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.DiceSetId.eq(null));
                queryBuilder.orderAsc(Properties.Id);
                diceSet_DiceQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting parameter 0,
        // the DICE_SET_ID to match, can't disturb another thread's call.
        Query<Die> query = diceSet_DiceQuery.forCurrentThread();
        query.setParameter(0, diceSetId);
        return query.list();
    }

}
