package cn.com.prinofen.mvclip.db.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.prinofen.mvclip.db.provider.PrinofenMediaContract.SearchHistoryTable;

/**
 * 数据库提供相关
 * 
 */
public class PrinofenMediaProvider extends ContentProvider {

	private static final UriMatcher uriMatcher;

	/** 搜索历史表：全部 */
	private static final int SEARCH_HISTORY_ALL = 100;
	/** 搜索历史表：单条 */
	private static final int SEARCH_HISTORY_ITEM = 101;

	static {
		// With NO_MATCH as the default, any uri outside the two patterns below matches -1, and
		// every operation turns that into UnsupportedOperationException.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI(PrinofenMediaContract.contentUri.getAuthority(),
				SearchHistoryTable.TABLE_NAME, SEARCH_HISTORY_ALL);

		uriMatcher.addURI(PrinofenMediaContract.contentUri.getAuthority(),
				SearchHistoryTable.TABLE_NAME + "/*", SEARCH_HISTORY_ITEM);
	}

	private SearchHistoryDbHelper dbHelper;

	@Override
	public boolean onCreate() {
		// Building the helper does not open the database; the file is created or upgraded on the
		// first getWritableDatabase call.
		dbHelper = new SearchHistoryDbHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();

		final int match = uriMatcher.match(uri);
		int count = -1;

		switch (match) {
		case SEARCH_HISTORY_ALL:
			count = sqlDB.delete(SearchHistoryTable.TABLE_NAME, selection,
					selectionArgs);
			// Passing false for syncToNetwork only notifies observers of this uri and requests no
			// sync.
			getContext().getContentResolver().notifyChange(uri, null, false);
			break;
		case SEARCH_HISTORY_ITEM:
			String itemid = SearchHistoryTable.getIdFromUri(uri);
			StringBuilder myParams = TextUtils.isEmpty(selection) ? new StringBuilder()
					: new StringBuilder(selection).append(" AND ");
			myParams.append("(").append("_id = ?").append(")");
			count = sqlDB.delete(SearchHistoryTable.TABLE_NAME, myParams.toString(),
					appendSelectionArg(selectionArgs, itemid));

			getContext().getContentResolver().notifyChange(uri, null, false);
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();

		final int match = uriMatcher.match(uri);
		long id = -1;

		switch (match) {
		case SEARCH_HISTORY_ALL:
			// insertOrThrow throws SQLException instead of returning -1, so the returned uri
			// always holds a real row id. Only the table uri is accepted here.
			id = sqlDB.insertOrThrow(SearchHistoryTable.TABLE_NAME, null,
					values);

			getContext().getContentResolver().notifyChange(uri, null, false);
			// The new row id becomes the second path segment, which ProviderUtils.insertObject
			// reads back.
			return SearchHistoryTable.buildUri(String.valueOf(id));
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

	}

	/**
	 * Takes the URI (content://authority/table_name/*) to query an entity or
	 * URI(content://authority/table_name) to query all entities in a table
	 * and returns them as a cursor. Optionally accepts selection,
	 * selectionArgs, and sortOrder.
	 * 
	 * @param projection
	 *            - Array of columns to return, null for all
	 * @param selection
	 *            - Selection argument, null for all
	 * @param selectionArgs
	 *            - Selection arguments, null for none
	 * @param sortOrder
	 *            - Sort order, null for default order.
	 * @return The cursor pointing to the result of the query.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		Cursor c = null;
		final int match = uriMatcher.match(uri);

		switch (match) {
		case SEARCH_HISTORY_ALL:
			c = sqlDB.query(SearchHistoryTable.TABLE_NAME, projection,
					selection, selectionArgs, null, null, sortOrder);

			break;
		case SEARCH_HISTORY_ITEM:

			String id = SearchHistoryTable.getIdFromUri(uri);

			// The caller's selection is kept and ANDed with the id test. For example, "search_sort
			// = ?" with args {"3"} on .../search_history/7 gives "search_sort = ? AND (_id = ?)"
			// with args {"3", "7"}.
			StringBuilder myParams = TextUtils.isEmpty(selection) ? new StringBuilder()
					: new StringBuilder(selection).append(" AND ");
			// The id placeholder is always last, so its argument must be appended after the
			// caller's arguments.
			myParams.append("(").append("_id = ?").append(")");

			c = sqlDB.query(SearchHistoryTable.TABLE_NAME, projection,
					myParams.toString(), appendSelectionArg(selectionArgs, id),
					null, null, sortOrder);
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		return c;
	}

	/**
	 * Takes {@link ContentValues} to update an entity in the table matching the id
	 * in the uri.
	 * 
	 * @param uri
	 *            - The uri to match
	 * @param values
	 *            - The new values
	 * @param selection
	 *            - Selection argument, null for all
	 * @param selectionArgs
	 *            - Selection arguments, null for none
	 * @return The number of rows affected.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		final int match = uriMatcher.match(uri);

		// This holds the number of rows updated, not a row id.
		int id = -1;

		switch (match) {
		case SEARCH_HISTORY_ALL:
			id = sqlDB.update(SearchHistoryTable.TABLE_NAME, values, selection,
					selectionArgs);

			getContext().getContentResolver().notifyChange(uri, null, false);
			break;
		case SEARCH_HISTORY_ITEM:
			String itemid = SearchHistoryTable.getIdFromUri(uri);
			StringBuilder myParams = TextUtils.isEmpty(selection) ? new StringBuilder()
					: new StringBuilder(selection).append(" AND ");
			myParams.append(("(" + "_id = ?" + ")"));

			id = sqlDB.update(SearchHistoryTable.TABLE_NAME, values, myParams.toString(),
					appendSelectionArg(selectionArgs, itemid));

			getContext().getContentResolver().notifyChange(uri, null, false);
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		return id;
	}

	/**
	 * Returns a new array with arg at the end; a null input gives a one-element array. The
	 * caller's array is never modified.
	 */
	private static String[] appendSelectionArg(String[] selectionArgs, String arg) {
		if (selectionArgs == null) {
			return new String[] { arg };
		}
		String[] result = new String[selectionArgs.length + 1];
		System.arraycopy(selectionArgs, 0, result, 0, selectionArgs.length);
		result[selectionArgs.length] = arg;
		return result;
	}

}
