/*
 * Maps LocalVideo entities to and from the LOCAL_VIDEO SQLite table for greenDAO, keyed by the
 * recordtime value. The Properties ordinals, the column order in createTable, the 1-based
 * statement indexes in bindValues and the cursor offsets in both readEntity methods all describe
 * the same eighteen-column layout, so a column added or moved must be changed in every one of them
 * together. Writes go through bindValues, reads through readEntity and readKey, and after an
 * insert updateKeyAfterInsert copies the SQLite row id back into recordtime.
 */
package cn.com.prinofen.mvclip.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LOCAL_VIDEO".
*/
public class LocalVideoDao extends AbstractDao<LocalVideo, Long> {

    /**
     * Table name used in the CREATE and DROP statements below; it must stay equal to the quoted
     * literal there.
     */
    public static final String TABLENAME = "LOCAL_VIDEO";

    /**
     * Properties of entity LocalVideo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its 0-based column ordinal, matching the cursor offset
         * used in readEntity; the statement index in bindValues is that ordinal plus one.
         */
        public final static Property Videopath = new Property(0, String.class, "videopath", false, "VIDEOPATH");
        public final static Property Filtervideopath = new Property(1, String.class, "filtervideopath", false, "FILTERVIDEOPATH");
        public final static Property Thumbpath = new Property(2, String.class, "thumbpath", false, "THUMBPATH");
        public final static Property Microthumbpath = new Property(3, String.class, "microthumbpath", false, "MICROTHUMBPATH");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Projectname = new Property(5, String.class, "projectname", false, "PROJECTNAME");
        /**
         * The only property flagged true, marking RECORDTIME as the primary key; it is also the
         * only non-string column read without an isNull check.
         */
        public final static Property Recordtime = new Property(6, long.class, "recordtime", true, "RECORDTIME");
        public final static Property Lastmodifytime = new Property(7, Long.class, "lastmodifytime", false, "LASTMODIFYTIME");
        public final static Property Currentday = new Property(8, Integer.class, "currentday", false, "CURRENTDAY");
        public final static Property Uid = new Property(9, Integer.class, "uid", false, "UID");
        public final static Property Projectid = new Property(10, Integer.class, "projectid", false, "PROJECTID");
        public final static Property Pixelw = new Property(11, Integer.class, "pixelw", false, "PIXELW");
        public final static Property Pixelh = new Property(12, Integer.class, "pixelh", false, "PIXELH");
        public final static Property Bitrate = new Property(13, Integer.class, "bitrate", false, "BITRATE");
        public final static Property Length = new Property(14, Integer.class, "length", false, "LENGTH");
        public final static Property Publishstatus = new Property(15, Integer.class, "publishstatus", false, "PUBLISHSTATUS");
        public final static Property Shareflag = new Property(16, Integer.class, "shareflag", false, "SHAREFLAG");
        public final static Property Lastfilter = new Property(17, String.class, "lastfilter", false, "LASTFILTER");
    };


    public LocalVideoDao(DaoConfig config) {
        super(config);
    }
    
    public LocalVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement is a no-op when the table already exists, so it can
        // be run on every start; with false a second call fails in SQLite.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // RECORDTIME is declared INTEGER PRIMARY KEY, so in SQLite it is the row id itself;
        // VIDEOPATH is the only other NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "'LOCAL_VIDEO' (" +
                "'VIDEOPATH' TEXT NOT NULL ," + // 0: videopath
                "'FILTERVIDEOPATH' TEXT," + // 1: filtervideopath
                "'THUMBPATH' TEXT," + // 2: thumbpath
                "'MICROTHUMBPATH' TEXT," + // 3: microthumbpath
                "'DESCRIPTION' TEXT," + // 4: description
                "'PROJECTNAME' TEXT," + // 5: projectname
                "'RECORDTIME' INTEGER PRIMARY KEY NOT NULL ," + // 6: recordtime
                "'LASTMODIFYTIME' INTEGER," + // 7: lastmodifytime
                "'CURRENTDAY' INTEGER," + // 8: currentday
                "'UID' INTEGER," + // 9: uid
                "'PROJECTID' INTEGER," + // 10: projectid
                "'PIXELW' INTEGER," + // 11: pixelw
                "'PIXELH' INTEGER," + // 12: pixelh
                "'BITRATE' INTEGER," + // 13: bitrate
                "'LENGTH' INTEGER," + // 14: length
                "'PUBLISHSTATUS' INTEGER," + // 15: publishstatus
                "'SHAREFLAG' INTEGER," + // 16: shareflag
                "'LASTFILTER' TEXT);"); // 17: lastfilter
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOCAL_VIDEO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LocalVideo entity) {
        // Clearing first matters because a skipped null field must end up as SQL NULL rather than
        // keeping the value bound for a previous entity on the same statement.
        stmt.clearBindings();
        // Bound without a null check, so callers must set videopath; the column is NOT NULL and
        // SQLiteStatement.bindString rejects null.
        stmt.bindString(1, entity.getVideopath());
 
        String filtervideopath = entity.getFiltervideopath();
        if (filtervideopath != null) {
            stmt.bindString(2, filtervideopath);
        }
 
        String thumbpath = entity.getThumbpath();
        if (thumbpath != null) {
            stmt.bindString(3, thumbpath);
        }
 
        String microthumbpath = entity.getMicrothumbpath();
        if (microthumbpath != null) {
            stmt.bindString(4, microthumbpath);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String projectname = entity.getProjectname();
        if (projectname != null) {
            stmt.bindString(6, projectname);
        }
        // Primitive long, so recordtime is always bound; for an entity built with recordtime 42
        // the row is written with row id 42.
        stmt.bindLong(7, entity.getRecordtime());
 
        Long lastmodifytime = entity.getLastmodifytime();
        if (lastmodifytime != null) {
            stmt.bindLong(8, lastmodifytime);
        }
 
        Integer currentday = entity.getCurrentday();
        if (currentday != null) {
            // Integer fields are bound through bindLong, widened to long; SQLite INTEGER columns
            // hold all int values without loss.
            stmt.bindLong(9, currentday);
        }
 
        Integer uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(10, uid);
        }
 
        Integer projectid = entity.getProjectid();
        if (projectid != null) {
            stmt.bindLong(11, projectid);
        }
 
        Integer pixelw = entity.getPixelw();
        if (pixelw != null) {
            stmt.bindLong(12, pixelw);
        }
 
        Integer pixelh = entity.getPixelh();
        if (pixelh != null) {
            stmt.bindLong(13, pixelh);
        }
 
        Integer bitrate = entity.getBitrate();
        if (bitrate != null) {
            stmt.bindLong(14, bitrate);
        }
 
        Integer length = entity.getLength();
        if (length != null) {
            stmt.bindLong(15, length);
        }
 
        Integer publishstatus = entity.getPublishstatus();
        if (publishstatus != null) {
            stmt.bindLong(16, publishstatus);
        }
 
        Integer shareflag = entity.getShareflag();
        if (shareflag != null) {
            stmt.bindLong(17, shareflag);
        }
 
        String lastfilter = entity.getLastfilter();
        if (lastfilter != null) {
            stmt.bindString(18, lastfilter);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(LocalVideo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getRecordtime();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public LocalVideo readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's eighteen columns begin, in ordinal
        // order; the isNull checks keep SQL NULL as a Java null instead of reading it as a number
        // or string.
        LocalVideo entity = new LocalVideo(
            cursor.getString(offset + 0), // videopath
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // filtervideopath
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // thumbpath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // microthumbpath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // projectname
            cursor.getLong(offset + 6), // recordtime
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // lastmodifytime
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // currentday
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // uid
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // projectid
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // pixelw
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // pixelh
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // bitrate
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // length
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // publishstatus
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // shareflag
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // lastfilter
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LocalVideo entity, int offset) {
        // Same column mapping as the constructor path, but overwrites the fields of an existing
        // instance, so every field including nulls is replaced.
        entity.setVideopath(cursor.getString(offset + 0));
        entity.setFiltervideopath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setThumbpath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMicrothumbpath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProjectname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRecordtime(cursor.getLong(offset + 6));
        entity.setLastmodifytime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCurrentday(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setUid(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setProjectid(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setPixelw(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setPixelh(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setBitrate(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setLength(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setPublishstatus(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setShareflag(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setLastfilter(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LocalVideo entity, long rowId) {
        // Because RECORDTIME aliases the row id, the id SQLite assigned is the key, and it is
        // written back so the in-memory entity matches its row.
        entity.setRecordtime(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 6 relative to offset is RECORDTIME, the same position readEntity reads recordtime
        // from.
        return cursor.getLong(offset + 6);
    }        
    
}
