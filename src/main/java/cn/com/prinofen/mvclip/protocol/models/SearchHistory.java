/*
 * Records one search entry: its text, its time and whether it searched projects or users. Equality
 * and hashing depend only on the search text.
 */
package cn.com.prinofen.mvclip.protocol.models;

import cn.com.prinofen.mvclip.R;

public class SearchHistory extends BaseData {
	private static final long serialVersionUID = 1L;
	/**
	 * The two sort constants are the resource ids of the project and user radio buttons.
	 */
	public static final int SEARCH_PROJECT = R.id.find_search_radiobtn_project;
	public static final int SEARCH_USER = R.id.find_search_radiobtn_user;
	public String search_content;// 搜索内容
	public long search_time;// 搜索时间
	public int search_sort;// 搜索排序(搜索的是剧组或者用户)

	public SearchHistory() {
	}

	public SearchHistory(String search_content, long search_time, int search_sort) {
		this.search_content = search_content;
		this.search_time = search_time;
		this.search_sort = search_sort;
	}

	/**
	 * Two entries with the same text are equal even when their time or sort differ. An entry made
	 * with the no-argument constructor has null text, and it throws NullPointerException here and
	 * in hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SearchHistory)) {
			return false;
		}
		return search_content.equals(((SearchHistory) o).search_content);
	}

	public String getSearch_content() {
		return search_content;
	}

	public int getSearch_sort() {
		return search_sort;
	}

	public long getSearch_time() {
		return search_time;
	}

	@Override
	public int hashCode() {
		return search_content.hashCode();
	}

	public void setSearch_content(String search_content) {
		this.search_content = search_content;
	}

	public void setSearch_sort(int search_sort) {
		this.search_sort = search_sort;
	}

	public void setSearch_time(long search_time) {
		this.search_time = search_time;
	}

}
