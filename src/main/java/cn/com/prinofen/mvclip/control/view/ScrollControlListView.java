package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import cn.com.prinofen.mvclip.util.MediaControl;

/**
 * List with pull-to-refresh and load-more driven by a PlaybackListener. show() ends a refresh,
 * hide() ends a load-more, and getView() returns the row at the vertical centre, whose player
 * auto-plays.
 */
public abstract class ScrollControlListView extends ListView implements MediaControl {
	private boolean loadEnabled = true;

	public ScrollControlListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts a refresh; true also shows the refresh header.
	 */
	public abstract void refresh(boolean flag);

	public abstract void setPullRefreshEnabled(boolean flag);

	/**
	 * Enables or disables both pull-to-refresh and load-more.
	 */
	public final void setLoadEnabled(boolean enabled) {
		loadEnabled = enabled;
		setPullRefreshEnabled(enabled);
	}

	protected final boolean isLoadEnabled() {
		return loadEnabled;
	}

	public final void setRefreshing(boolean refreshing) {
		if (refreshing) {
			refresh(true);
		} else {
			show();
		}
	}

	/**
	 * The refresh request ended.
	 */
	public final void finishLoading() {
		show();
	}

	/**
	 * The load-more request ended, so reaching the end asks for the next page again.
	 */
	public final void showLoadMoreFooter() {
		hide();
	}

	public final void onLoadComplete() {
		hide();
	}
}
