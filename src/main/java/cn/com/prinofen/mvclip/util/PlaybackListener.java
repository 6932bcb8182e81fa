package cn.com.prinofen.mvclip.util;

/**
 * Callback a pull-to-refresh list uses to ask for the first page again or for the next page.
 */
public interface PlaybackListener {
	/**
	 * 	下拉刷新，重新加载第一页。
	 */
	public void onRefresh();
	/**
	 *	滚动到底部，加载下一页。
	 */	
	public void onLoadMore();

}
