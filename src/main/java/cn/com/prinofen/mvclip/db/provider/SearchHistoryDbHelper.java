/*
 * Creates and versions the database file that backs the provider, which holds the single search
 * history table. When an older version is opened, it rebuilds that table from scratch.
 */
package cn.com.prinofen.mvclip.db.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.prinofen.mvclip.db.provider.PrinofenMediaContract.SearchHistoryTable;

/**
 * 搜索历史数据库帮助类
 * 
 */
public final class SearchHistoryDbHelper extends SQLiteOpenHelper {

	/**
	 * @param context
	 */
	public SearchHistoryDbHelper(Context context) {
		// Version 12 is what triggers onUpgrade for any database created under a lower number.
		super(context, "prinofenMedia.db", null, 12);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id autoincrements, so each inserted row gets the id that the provider puts into its
		// returned item URI.
		String sql = "CREATE TABLE "
				+ SearchHistoryTable.TABLE_NAME
				+ " ("
				+ SearchHistoryTable._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SearchHistoryTable.SEARCH_CONTENT
				+ " TEXT,"
				+ SearchHistoryTable.SEARCH_SORT
				+ " INTEGER,"
				+ SearchHistoryTable.SEARCH_TIME
				+ " LONG DEFAULT 0 )";
		db.execSQL(sql);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		// 升级数据库表
		
		if(oldVer < 12)
		{
			// Dropping the table discards all stored history. The create statement repeats
			// onCreate's, so upgraded and fresh databases end up with the same columns.
			db.execSQL("DROP TABLE IF EXISTS " + SearchHistoryTable.TABLE_NAME);
			
			String sql = "CREATE TABLE "
				+ SearchHistoryTable.TABLE_NAME
				+ " ("
				+ SearchHistoryTable._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SearchHistoryTable.SEARCH_CONTENT
				+ " TEXT,"
				+ SearchHistoryTable.SEARCH_SORT
				+ " INTEGER,"
				+ SearchHistoryTable.SEARCH_TIME
				+ " LONG DEFAULT 0 )";
		    db.execSQL(sql);
		}
	}
}
