/*
 * Opens one writable SQLite database through OpenHelper, wraps it in a DaoSession with session
 * identity scope, and returns that session's LocalVideo and ApiUri DAOs.
 */
package cn.com.prinofen.mvclip.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.prinofen.mvclip.common.AppContext;

import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Opens the app database (LOCAL_VIDEO, USER_TRACK, API_URI) and hands out its DAOs.
 */
public final class DBManager {

    private static final String DB_NAME = "mvclip.db";
    /**
     * Raising this makes onUpgrade drop and recreate all three tables, and their rows are lost.
     */
    private static final int SCHEMA_VERSION = 1;

    private final DaoSession daoSession;

    private DBManager(Context context) {
        SQLiteDatabase db = new OpenHelper(context).getWritableDatabase();
        // With session scope, a DAO can hand back the same entity object for a key it has already
        // loaded in this session.
        daoSession = new DaoSession(db, IdentityScopeType.Session);
    }

    /**
     * Each call opens a new helper and session; nothing here keeps the instance.
     */
    public static DBManager newInstance(AppContext context) {
        return new DBManager(context);
    }

    public LocalVideoDao getLocalVideoDao() {
        return daoSession.getLocalVideoDao();
    }

    public ApiUriDao getApiUriDao() {
        return daoSession.getApiUriDao();
    }

    /** Creates the tables on first open; an older schema is dropped and created again. */
    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DB_NAME, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LocalVideoDao.createTable(db, false);
            UserTrackDao.createTable(db, false);
            ApiUriDao.createTable(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // IF EXISTS keeps a drop from failing when a table is absent, so onCreate can then
            // rebuild all three tables.
            LocalVideoDao.dropTable(db, true);
            UserTrackDao.dropTable(db, true);
            ApiUriDao.dropTable(db, true);
            onCreate(db);
        }
    }
}
