/*
 * Maps ApiUri entities to the three-column API_URI table for greenDAO. The static methods create
 * and drop the table, bindValues writes an entity into an insert or update statement, and the
 * readEntity methods build or refill an entity from a cursor. Column positions must agree in three
 * places: the Properties ordinals, the 1-based statement parameters and the cursor positions
 * counted from offset. After an insert, updateKeyAfterInsert copies the new row id back into the
 * entity's int id.
 */
package cn.com.prinofen.mvclip.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "API_URI".
*/
public class ApiUriDao extends AbstractDao<ApiUri, Long> {

    public static final String TABLENAME = "API_URI";

    /**
     * Properties of entity ApiUri.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, int.class, "id", true, "ID");
        public final static Property ApiName = new Property(1, String.class, "apiName", false, "API_NAME");
        public final static Property ApiUri = new Property(2, String.class, "apiUri", false, "API_URI");
    };


    public ApiUriDao(DaoConfig config) {
        super(config);
    }
    
    public ApiUriDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on an existing table instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'API_URI' (" +
                "'ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "'API_NAME' TEXT," + // 1: apiName
                "'API_URI' TEXT);"); // 2: apiUri
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'API_URI'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ApiUri entity) {
        // Clearing first matters because a null name or URI is left unbound, and an unbound
        // parameter is stored as NULL rather than as the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String apiName = entity.getApiName();
        if (apiName != null) {
            stmt.bindString(2, apiName);
        }
 
        String apiUri = entity.getApiUri();
        if (apiUri != null) {
            stmt.bindString(3, apiUri);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ApiUri entity) {
        if(entity != null) {
            // The int id is widened to the Long key the DAO works with, and a null entity gets a
            // null key.
            return (long) entity.getId();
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
    public ApiUri readEntity(Cursor cursor, int offset) {
        // offset is this entity's first column in the cursor, so the same code works when the row
        // follows other columns; isNull keeps missing text as null.
        ApiUri entity = new ApiUri(
            cursor.getInt(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // apiName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // apiUri
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ApiUri entity, int offset) {
        entity.setId(cursor.getInt(offset + 0));
        entity.setApiName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setApiUri(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ApiUri entity, long rowId) {
        // The row id is narrowed to int to fit the entity's id field, while the long is returned
        // as the key.
        entity.setId((int) rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }        
    
}
