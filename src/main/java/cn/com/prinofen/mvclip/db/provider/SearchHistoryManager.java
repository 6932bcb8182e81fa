/*
 * Keeps search history per category, keyed by search_sort: a project category and a user category
 * identified by radio button ids, and a general category with sort 0. loadHistory reads one
 * category newest first through ProviderUtils and caches it in memory. addHistory uses that cache
 * to remove a duplicate, insert the new entry at the front and trim the category to 20 entries.
 * The database and the three lists change together, so a cache only reflects a category that
 * loadHistory has loaded before entries are added.
 */
package cn.com.prinofen.mvclip.db.provider;

import android.content.Context;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.db.provider.PrinofenMediaContract.SearchHistoryTable;
import cn.com.prinofen.mvclip.protocol.models.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史数据库提供程序相关
 * 
 */
public final class SearchHistoryManager {
	private Context context;
	/**
	 * In-memory copies of each category, newest first. They start empty and are filled only by
	 * loadHistory and addHistory.
	 */
	private List<SearchHistory> projectHistory;
	private List<SearchHistory> userHistory;
	private List<SearchHistory> generalHistory;
	private String cacheTag = "PrinofenMediaCache";

	/**
	 * @param context
	 */
	public SearchHistoryManager(Context context) {
		this.context = context;
		this.projectHistory = new ArrayList<SearchHistory>();
		this.userHistory = new ArrayList<SearchHistory>();
		this.generalHistory = new ArrayList<SearchHistory>();
	}

	/**
	 * 加载当前搜索类型的搜索历史并返回
	 * 
	 * @param sort
	 *            历史记录类别
	 */
	public final List<SearchHistory> loadHistory(int sort) {
		List<SearchHistory> list = ProviderUtils.queryListBySort(context
				.getContentResolver(), SearchHistoryTable.contentUri,
				SearchHistory.class, sort, "search_time desc");
		if (list != null) {
			// A sort that matches none of the three categories still returns its rows but caches
			// nothing. A null result leaves the cache unchanged.
			if (sort == R.id.find_search_radiobtn_project) {
				projectHistory.clear();
				projectHistory.addAll(list);
			} else if (sort == R.id.find_search_radiobtn_user) {
				userHistory.clear();
				userHistory.addAll(list);
			} else if (sort == 0) {
				generalHistory.clear();
				generalHistory.addAll(list);
			}
		}
		return list;
	}

	/**
	 * 根据包含字段搜索历史记录
	 * 
	 * @param contentLike
	 *            查询内容包含的字段
	 * @return List<SearchHistory> 历史记录关键字列表
	 */
	public final List<SearchHistory> searchHistory(String contentLike, int sort) {
		// Results are the entries in one category whose content starts with contentLike, newest
		// first; they are not cached.
		return ProviderUtils.queryListByContentPrefix(context
				.getContentResolver(), SearchHistoryTable.contentUri,
				SearchHistory.class, "search_time desc", contentLike, sort);
	}

	/**
	 * 清空搜索历史
	 */
	public final void clearHistory() {

		// A null value makes ProviderUtils send no WHERE clause, so every row in every category is
		// deleted. The in-memory lists are not cleared.
		ProviderUtils.deleteByStringValue(context.getContentResolver(),
				SearchHistoryTable.contentUri, "", null);
	}

	public final void addHistory(SearchHistory value) {
		/*
		 * 根据类别判断传入的历史记录是否与已有记录重复，如果重复就先删除旧记录，再插入新记录；
		 * 超过20条时删除最旧的一条。
		 * 搜用户的历史与搜项目、搜综合的历史相互独立，故所有的操作分别进行判断，不可耦合。
		 */
		if (value.search_sort == R.id.find_search_radiobtn_project) {

			// contains and remove rely on SearchHistory.equals, while the database delete matches
			// rows by exact content and sort.
			if (projectHistory.contains(value)) {// 本条历史重复
				String content = value.search_content;
				int sort = value.search_sort;
				ProviderUtils.deleteByStringAndInt(
						context.getContentResolver(),
						SearchHistoryTable.contentUri,
						SearchHistoryTable.SEARCH_CONTENT, content,
						SearchHistoryTable.SEARCH_SORT, sort);
				projectHistory.remove(value);
			}
			// Inserting at index 0 keeps the list in the same newest-first order as the
			// "search_time desc" query.
			projectHistory.add(0, value);
			ProviderUtils.insertRecord(context.getContentResolver(),
					SearchHistoryTable.contentUri, value);
			
			// At 21 entries the last, oldest entry is dropped, and rows in this category with
			// exactly its search_time are deleted as well.
			if (projectHistory.size() > 20) {
				long time = projectHistory.get(projectHistory.size() - 1).search_time;
				int sort = value.search_sort;
				ProviderUtils.deleteByLongAndInt(
						context.getContentResolver(),
						SearchHistoryTable.contentUri,
						SearchHistoryTable.SEARCH_TIME, time,
						SearchHistoryTable.SEARCH_SORT, sort);
				
				projectHistory.remove(projectHistory.size() - 1);
			}
		} else if (value.search_sort == R.id.find_search_radiobtn_user) {

			// Same steps as the project branch, applied to the user list.
			if (userHistory.contains(value)) {// 本条历史重复
				String content = value.search_content;
				int sort = value.search_sort;
				ProviderUtils.deleteByStringAndInt(
						context.getContentResolver(),
						SearchHistoryTable.contentUri,
						SearchHistoryTable.SEARCH_CONTENT, content,
						SearchHistoryTable.SEARCH_SORT, sort);
				userHistory.remove(value);
			}
			userHistory.add(0, value);
			ProviderUtils.insertRecord(context.getContentResolver(),
					SearchHistoryTable.contentUri, value);
			if (userHistory.size() > 20) {
				long time = userHistory.get(userHistory.size() - 1).search_time;
				int sort = value.search_sort;
				ProviderUtils.deleteByLongAndInt(
						context.getContentResolver(),
						SearchHistoryTable.contentUri,
						SearchHistoryTable.SEARCH_TIME, time,
						SearchHistoryTable.SEARCH_SORT, sort);
				userHistory.remove(userHistory.size() - 1);
			}

		} else if (value.search_sort == 0) {

			// The general sort is 0, which the ProviderUtils delete helpers treat as no filter, so
			// this branch calls the resolver directly for both of its deletes.
			if (generalHistory.contains(value)) {// 本条历史重复
				String content = value.search_content;
				// The general category removes duplicates by content within its own category only.
				context.getContentResolver().delete(
						SearchHistoryTable.contentUri,
						SearchHistoryTable.SEARCH_CONTENT + "=? AND "
								+ SearchHistoryTable.SEARCH_SORT + "=?",
						new String[] { content, String.valueOf(value.search_sort) });
				generalHistory.remove(value);
			}
			generalHistory.add(0, value);
			ProviderUtils.insertRecord(context.getContentResolver(),
					SearchHistoryTable.contentUri, value);
			// Binding both values as arguments keeps a sort of 0 in the filter, so only
			// general-category rows are removed.
			if (generalHistory.size() > 20) {
				long time = generalHistory.get(generalHistory.size() - 1).search_time;
				// Deletion is by exact search_time within the general category only.
				context.getContentResolver().delete(
						SearchHistoryTable.contentUri,
						SearchHistoryTable.SEARCH_TIME + "=? AND "
								+ SearchHistoryTable.SEARCH_SORT + "=?",
						new String[] { String.valueOf(time), String.valueOf(value.search_sort) });
				generalHistory.remove(generalHistory.size() - 1);
			}
		}

	}
}
