/*
 * Binds a list view to a ModelAdapter and drives auto-play of its videos. When scrolling stops or
 * the data changes, it asks the account's playback controller to start auto-play for the fragment
 * id. As a PlayerDataSource, it hands out the playback controller of the list's current item.
 * lastScrollTime is stamped on idle and on data change, and it lets getPlayerState reuse its
 * cached controller until the list moves again. setAdapter must run before any scroll or data
 * event, since those read the adapter.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import cn.com.prinofen.mvclip.activity.fragment.VideoListFragment;
import cn.com.prinofen.mvclip.adapter.ModelAdapter;
import cn.com.prinofen.mvclip.common.AppContext;

public final class ScrollPlayController implements OnScrollListener,
		ModelAdapter.DataChangeListener, PlayerDataSource {
	private ScrollControlListView listView;
	private ModelAdapter<?> adapter;
	private Handler handler;
	private long lastScrollTime = 0;
	private long lastCheckTime = 0;
	private VideoPlayerView.PlaybackController playerState;
	private FooterLoadDataView footerView;
	private int fragmentId;
	private PageListener pageListener;

	public ScrollPlayController(Context context, ScrollControlListView listView) {
		super();
		this.listView = listView;
		handler = new Handler(context.getMainLooper());
		this.listView.setHeaderDividersEnabled(false);
		this.listView.setFooterDividersEnabled(false);
		this.listView.setScrollingCacheEnabled(false);
		this.listView.setOnScrollListener(this);
		// A transparent cache hint and selector, with no scrolling cache and no fading edge, keep
		// rows free of press highlight and edge effects.
		this.listView.setCacheColorHint(0x00FFFFFF);
		this.listView.setSelector(new ColorDrawable(0x00FFFFFF));
		this.listView.setFadingEdgeLength(0);

		footerView = new FooterLoadDataView(context);
	}

	public static interface PageListener {
		void onListChanged(int count, int scrollX);
	}

	public void setFragmentId(VideoListFragment<?> fragment) {
		// The fragment's hash code is the id passed to startAutoPlay and stopAutoPlay; until this
		// is set, the id stays 0.
		fragmentId = fragment.hashCode();
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	public void hideFooter() {
		footerView.hide();
	}

	public void showFooter() {
		footerView.showLoading();
	}

	public FooterLoadDataView getFooterView() {
		return footerView;
	}

	public ScrollControlListView getListView() {
		return listView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			lastScrollTime = System.currentTimeMillis();
			if (adapter.getCount() > 0) {
				listView.getView();
				adapter.onAttached();
				AppContext.getInstance().getAccountManager().getPlaybackController()
						.startAutoPlay(fragmentId);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDataChanged() {
		if (adapter.getCount() > 0) {
			lastScrollTime = System.currentTimeMillis();
			// Auto-play starts 200 ms after the change, on the main looper, rather than at once.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AppContext.getInstance().getAccountManager().getPlaybackController()
							.startAutoPlay(fragmentId);
				}
			}, 200);
		} else {
			// An empty list stops auto-play, drops the cached controller and hides the footer.
			AppContext.getInstance().getAccountManager().getPlaybackController()
					.stopAutoPlay(fragmentId);
			playerState = null;
			footerView.hide();
		}

		if (pageListener != null) {
			// Listeners always receive 0 as scrollX.
			pageListener.onListChanged(adapter.getCount(), 0);
		}
	}

	/**
	 * 只有在列表滚动过后才重新获取当前的播放控制
	 */
	@Override
	public VideoPlayerView.PlaybackController getPlayerState() {
		if (adapter.getCount() == 0) {
			return null;
		}
		// A cached controller is re-fetched only when lastScrollTime moved since the last check.
		// The first fetch, made on a null cache, leaves lastCheckTime untouched. So with
		// lastScrollTime 5000 and lastCheckTime 0, the next call re-fetches once and records 5000;
		// later calls return the cache until another idle or data change.
		if (playerState != null) {
			boolean changed = lastScrollTime != lastCheckTime;
			lastCheckTime = lastScrollTime;
			if (changed) {
				playerState = adapter.getPlaybackController(listView
						.getView());
			}
		} else {
			playerState = adapter.getPlaybackController(listView
					.getView());
		}
		return playerState;
	}

	public void showFooterStatus(int messageResId) {
		listView.onLoadComplete();
		footerView.showMessageRes(messageResId);
	}

	public void setAdapter(ModelAdapter<?> adapter) {
		this.adapter = adapter;
		adapter.setDataChangeListener(this);
		// addFooterView precedes setAdapter, which older Android list views require.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);

	}
}
