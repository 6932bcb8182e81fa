/*
 * Maps UserTrack entities to and from the USER_TRACK table for greenDAO, using a five-column
 * layout whose ordinals, create-statement order, bind indexes and cursor offsets must stay
 * aligned. The table has no primary key and the key type is Void, so getKey, readKey and
 * updateKeyAfterInsert all return null and rows cannot be addressed by key. The time field is
 * stored as epoch milliseconds and turned back into a Date on read.
 */
package cn.com.prinofen.mvclip.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER_TRACK".
*/
public class UserTrackDao extends AbstractDao<UserTrack, Void> {

    /**
     * Must match the quoted table name in the CREATE and DROP statements.
     */
    public static final String TABLENAME = "USER_TRACK";

    /**
     * Properties of entity UserTrack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * fid, tid, type and value are primitive ints, matching the NOT NULL columns; only time
         * may be null.
         */
        public final static Property Fid = new Property(0, int.class, "fid", false, "FID");
        public final static Property Tid = new Property(1, int.class, "tid", false, "TID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        /**
         * Declared as a Date property but stored in an INTEGER column holding Date.getTime()
         * milliseconds.
         */
        public final static Property Time = new Property(3, java.util.Date.class, "time", false, "TIME");
        public final static Property Value = new Property(4, int.class, "value", false, "VALUE");
    };


    public UserTrackDao(DaoConfig config) {
        super(config);
    }
    
    public UserTrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is declared PRIMARY KEY, so duplicate rows are allowed and SQLite's hidden row
        // id is the only row identity.
        db.execSQL("CREATE TABLE " + constraint + "'USER_TRACK' (" +
                "'FID' INTEGER NOT NULL ," + // 0: fid
                "'TID' INTEGER NOT NULL ," + // 1: tid
                "'TYPE' INTEGER NOT NULL ," + // 2: type
                "'TIME' INTEGER," + // 3: time
                "'VALUE' INTEGER NOT NULL );"); // 4: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_TRACK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserTrack entity) {
        // Cleared so a null time becomes SQL NULL instead of a value left from an earlier bind on
        // a reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getFid());
        stmt.bindLong(2, entity.getTid());
        stmt.bindLong(3, entity.getType());
 
        java.util.Date time = entity.getTime();
        if (time != null) {
            // A Date of 1000 ms past the epoch is stored as the integer 1000 and read back as new
            // Date(1000).
            stmt.bindLong(4, time.getTime());
        }
        stmt.bindLong(5, entity.getValue());
    }

    /** @inheritdoc */
    @Override
    public Void getKey(UserTrack entity) {
        // With no key column there is nothing to return, so every entity reports a null key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public UserTrack readEntity(Cursor cursor, int offset) {
        // Only time, at offset plus 3, is checked for NULL; the other columns are NOT NULL in the
        // table.
        UserTrack entity = new UserTrack(
            cursor.getInt(offset + 0), // fid
            cursor.getInt(offset + 1), // tid
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // time
            cursor.getInt(offset + 4) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserTrack entity, int offset) {
        entity.setFid(cursor.getInt(offset + 0));
        entity.setTid(cursor.getInt(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        // Rebuilds the Date from stored milliseconds, keeping a NULL column as a null time.
        entity.setTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setValue(cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(UserTrack entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists to read, so no cursor access happens here.
        return null;
    }        
    
}
