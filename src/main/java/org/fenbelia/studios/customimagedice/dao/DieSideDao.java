/*
 * Maps DieSide objects to rows of DIE_SIDE, where each row holds one image as a BLOB with its file
 * type and the id of its die. bindValues writes a side into a statement, and the readEntity
 * methods read it back from a cursor; both follow the same column order. _queryDie_DieSides serves
 * Die.getDieSides and returns one die's sides sorted by id. The DAO keeps no session, because a
 * side resolves no relation itself.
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
 * DAO for table "DIE_SIDE".
 */
public class DieSideDao extends AbstractDao<DieSide, Long> {

    public static final String TABLENAME = "DIE_SIDE";

    /**
     * Properties of entity DieSide.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Holds the raw image bytes; the whole array is read into memory with each side that is
         * loaded.
         */
        public final static Property Data = new Property(1, byte[].class, "data", false, "DATA");
        public final static Property FileType = new Property(2, String.class, "fileType", false, "FILE_TYPE");
        public final static Property DieId = new Property(3, Long.class, "dieId", false, "DIE_ID");
    }

    /**
     * Built once on first use, then reused for every die.
     */
    private Query<DieSide> die_DieSidesQuery;

    public DieSideDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DIE_ID has no foreign-key clause, so deleting a die leaves its side rows in place unless
        // they are deleted too.
        db.execSQL("CREATE TABLE " + constraint + "\"DIE_SIDE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DATA\" BLOB," + // 1: data
                "\"FILE_TYPE\" TEXT," + // 2: fileType
                "\"DIE_ID\" INTEGER);"); // 3: dieId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DIE_SIDE\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DieSide entity) {
        // Clears earlier bindings so that null fields are stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(2, data);
        }

        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(3, fileType);
        }

        Long dieId = entity.getDieId();
        if (dieId != null) {
            stmt.bindLong(4, dieId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DieSide readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal; for example, with offset 2 the blob
        // comes from column 3 and the die id from column 5.
        DieSide entity = new DieSide( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1), // data
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // dieId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DieSide entity, int offset) {
        // Fills an existing object and replaces its byte array with the one read from the cursor.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setData(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        entity.setFileType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDieId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(DieSide entity, long rowId) {
        // Records the id that SQLite assigned on insert, so the side can later be updated or
        // deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DieSide entity) {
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

    /** Internal query to resolve the "dieSides" to-many relationship of Die, in insertion order. */
    public List<DieSide> _queryDie_DieSides(Long dieId) {
        // The lock lets only one thread build the cached query.
        synchronized (this) {
            if (die_DieSidesQuery == null) {
                QueryBuilder<DieSide> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.DieId.eq(null));
                queryBuilder.orderAsc(Properties.Id);
                die_DieSidesQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so setting parameter 0, the DIE_ID to match, doesn't
        // affect another thread's query.
        Query<DieSide> query = die_DieSidesQuery.forCurrentThread();
        query.setParameter(0, dieId);
        return query.list();
    }

}
