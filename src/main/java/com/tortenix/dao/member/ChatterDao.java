/*
 * Maps Chatter objects to the CHATTER SQLite table for greenDAO. DaoMaster calls createTable and
 * dropTable for schema set-up. AbstractDao calls bindValues when writing, readKey and readEntity
 * when loading rows, and updateKeyAfterInsert to copy a new row id back into the entity. The
 * Properties ordinals, the CREATE TABLE column order, the bind indices and the cursor offsets all
 * describe the same six columns in the same order, so a new column must be added consistently in
 * all four places.
 */
package com.tortenix.dao.member;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CHATTER".
 */
public class ChatterDao extends AbstractDao<Chatter, Long> {

    public static final String TABLENAME = "CHATTER";

    /**
     * Properties of entity Chatter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The boolean marks the primary key; only Id has it, mapped to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Avatar = new Property(1, String.class, "avatar", false, "AVATAR");
        public final static Property Chatter = new Property(2, String.class, "chatter", false, "CHATTER");
        public final static Property ChatterId = new Property(3, String.class, "chatterId", false, "CHATTER_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Role = new Property(5, String.class, "role", false, "ROLE");
    }

    public ChatterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on an existing table instead of
        // failing; DevOpenHelper.onCreate passes false.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'CHATTER' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'AVATAR' TEXT," + // 1: avatar
                "'CHATTER' TEXT," + // 2: chatter
                "'CHATTER_ID' TEXT," + // 3: chatterId
                "'NAME' TEXT," + // 4: name
                "'ROLE' TEXT);"); // 5: role
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHATTER'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Chatter entity) {
        // The compiled statement is reused across entities. The helpers below skip null fields, so
        // without clearing, a null field would keep the previous entity's value; after clearing,
        // it is bound as NULL.
        stmt.clearBindings();
        // Bind indices are 1-based, one more than the Properties ordinals: id is parameter 1 and
        // role is parameter 6.
        bindLong(stmt, 1, entity.getId());
        bindString(stmt, 2, entity.getAvatar());
        bindString(stmt, 3, entity.getChatter());
        bindString(stmt, 4, entity.getChatterId());
        bindString(stmt, 5, entity.getName());
        bindString(stmt, 6, entity.getRole());
    }

    private static void bindLong(SQLiteStatement stmt, int index, Long value) {
        if (value != null) {
            stmt.bindLong(index, value);
        }
    }

    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // A NULL key yields null rather than the 0 that getLong would return for it.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected Chatter readEntity(Cursor cursor, int offset) {
        Chatter entity = new Chatter();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Chatter entity, int offset) {
        // Each column is read at offset plus its ordinal, so a cursor whose entity columns start
        // at offset 3 reads role from column 8. NULL columns become null fields, not empty
        // strings.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setAvatar(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChatter(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChatterId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRole(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(Chatter entity, long rowId) {
        // The row id SQLite returned is stored in the entity, so later updates and deletes address
        // the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Chatter entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
