/*
 * Defines the content URI and the column names for the search history table that the provider,
 * helper and utilities share. Item URIs add a row id after the table segment, and getIdFromUri
 * reads it back from that position.
 */
package cn.com.prinofen.mvclip.db.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 数据库契约
 * 
 */
public class PrinofenMediaContract {

	private final static String tag = PrinofenMediaContract.class.getSimpleName();

	/** URI */
	public static final Uri contentUri = Uri
			.parse("content://cn.com.prinofen.mvclip.db.provider");

	/**
	 * 搜索历史表
	 */
	public static final class SearchHistoryTable implements MediaColumns {

		/** 表名 */
		public static final String TABLE_NAME = "search_history";

		/** URI */
		public static final Uri contentUri = PrinofenMediaContract.contentUri
				.buildUpon().appendPath(TABLE_NAME).build();

		/**
		 * 构建uri
		 * 
		 * @param id
		 * @return
		 */
		public static Uri buildUri(String id) {
			return contentUri.buildUpon().appendPath(id).build();
		}

		/**
		 * 从uri中获取id
		 * 
		 * @param uri
		 * @return
		 */
		public static String getIdFromUri(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}

	interface MediaColumns extends BaseColumns {

		// 搜索历史表字段
		public static final String SEARCH_CONTENT = "search_content";
		public static final String SEARCH_SORT = "search_sort";
		public static final String SEARCH_TIME = "search_time";

	}
}
