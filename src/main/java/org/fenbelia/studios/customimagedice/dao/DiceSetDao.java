/*
 * Maps DiceSet objects to rows of DICE_SET for greenDAO. createTable and dropTable manage the
 * table, bindValues writes an entity into an insert or update statement, and the readEntity
 * methods turn a cursor row back into an entity. The column order in createTable, the Property
 * ordinals and the bind and cursor positions must all match. Entities it attaches get the session,
 * so getDice can query DieDao.
 */
package org.fenbelia.studios.customimagedice.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "DICE_SET".
 */
public class DiceSetDao extends AbstractDao<DiceSet, Long> {

    public static final String TABLENAME = "DICE_SET";

    /**
     * Properties of entity DiceSet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals follow the column order of createTable: a statement binds property n at index
         * n+1, and a cursor reads it at offset+n.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property LastUsed = new Property(3, Date.class, "lastUsed", false, "LAST_USED");
        public final static Property RandomOrientation = new Property(4, Integer.class, "randomOrientation", false, "RANDOM_ORIENTATION");
    }

    private DaoSession daoSession;

    public DiceSetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it NULL. Only
        // TYPE is NOT NULL, which matches the primitive int field.
        db.execSQL("CREATE TABLE " + constraint + "\"DICE_SET\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"LAST_USED\" INTEGER," + // 3: lastUsed
                "\"RANDOM_ORIENTATION\" INTEGER);"); // 4: randomOrientation
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DICE_SET\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DiceSet entity) {
        // Clears values left from an earlier entity, so a null field below is stored as NULL and
        // doesn't take an old value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement indexes start at 1, so id binds at 1 and randomOrientation at 5.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getType());

        Date lastUsed = entity.getLastUsed();
        if (lastUsed != null) {
            // Stored as milliseconds since the epoch; for example, new Date(1000) writes 1000, and
            // readEntity rebuilds the Date from that number.
            stmt.bindLong(4, lastUsed.getTime());
        }

        Integer randomOrientation = entity.getRandomOrientation();
        if (randomOrientation != null) {
            stmt.bindLong(5, randomOrientation);
        }
    }

    @Override
    protected void attachEntity(DiceSet entity) {
        super.attachEntity(entity);
        // Gives the entity its session; without one, getDice throws DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row; for example, with offset 4 the
        // id is read at column 4 and the name at column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DiceSet readEntity(Cursor cursor, int offset) {
        DiceSet entity = new DiceSet( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // lastUsed
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // randomOrientation
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DiceSet entity, int offset) {
        // Writes every column into the given object instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setLastUsed(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setRandomOrientation(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(DiceSet entity, long rowId) {
        // Copies the row id that SQLite chose back into the entity, so it can later be updated or
        // deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DiceSet entity) {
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

}
