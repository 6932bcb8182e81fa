package cn.com.prinofen.mvclip.control.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.com.prinofen.mvclip.util.PlaybackListener;

/**
 * List whose first header stretches while the list, already at its top, is pulled further down.
 * Releasing springs the header back; a release at full stretch refreshes. Load-more fires at the
 * end of the list. Once the view with the title view id scrolls above the top, the zoom listener
 * is told to show its title bar.
 */
public class PullToZoomListView extends ScrollControlListView implements
		AbsListView.OnScrollListener {

	/**
	 * Each implementer overrides the callbacks it shows; the others do nothing.
	 */
	public interface ZoomHeaderListener {
		default void onZoomStart() {
		}

		default void onZoomEnd() {
		}

		default void showTitleBar() {
		}

		default void hideTitleBar() {
		}
	}

	public interface ZoomHeader {
		void onZoom(float scale);
	}

	/** Largest header height, as a multiple of its natural height. */
	private static final float MAX_SCALE = 1.5f;

	private FrameLayout headerContainer;
	private View headerContent;
	private int headerHeight;
	private int contentRestHeight;
	private float zoomStartY = -1;
	private boolean zooming;
	private ValueAnimator springAnimator;
	private ZoomHeaderListener zoomListener;
	private int titleViewId;
	private boolean titleBarShown;
	private PlaybackListener listener;
	private OnScrollListener scrollListener;
	private boolean refreshEnabled;
	private boolean isRefreshing;
	private boolean isLoadingMore;

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		headerContainer = new FrameLayout(getContext());
		headerContainer.addView(view);
		headerContent = view;
		addHeaderView(headerContainer);
	}

	public void setHeaderLayout(View view) {
		setHeaderView(view);
	}

	public void setHeaderContainer(LinearLayout layout) {
		setHeaderView(layout);
	}

	/**
	 * Call once the header is set: the title bar starts hidden over the header.
	 */
	public void setupHeader() {
		titleBarShown = false;
		if (zoomListener != null) {
			zoomListener.hideTitleBar();
		}
	}

	public void setTitleViewId(int id) {
		titleViewId = id;
	}

	public void setOnZoomListener(ZoomHeaderListener listener) {
		zoomListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerContainer != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				zoomStartY = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				boolean atTop = getFirstVisiblePosition() == 0 && headerContainer.getParent() != null
						&& headerContainer.getTop() >= 0;
				if (!atTop) {
					zoomStartY = -1;
					break;
				}
				if (zoomStartY < 0) {
					zoomStartY = ev.getY();
				}
				float dy = ev.getY() - zoomStartY;
				if (dy > 0 && (zooming || headerContainer.getHeight() > 0)) {
					if (!zooming) {
						zooming = true;
						if (springAnimator != null && springAnimator.isRunning()) {
							// Still springing back: keep the heights taken at rest.
							springAnimator.removeAllListeners();
							springAnimator.cancel();
						} else {
							// The content keeps its resting height and is scaled up instead.
							headerHeight = headerContainer.getHeight();
							contentRestHeight = headerContent.getLayoutParams().height;
							headerContent.getLayoutParams().height = headerHeight;
						}
						if (zoomListener != null) {
							zoomListener.onZoomStart();
						}
					}
					// The header follows at half the finger distance.
					setHeaderHeight((int) Math.min(headerHeight + dy / 2, headerHeight * MAX_SCALE));
					return true;
				} else if (zooming) {
					restHeader();
					endZoom();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				zoomStartY = -1;
				if (zooming) {
					if (refreshEnabled && headerContainer.getLayoutParams().height >= (int) (headerHeight * MAX_SCALE)) {
						refresh(true);
					}
					springBack();
					endZoom();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void endZoom() {
		zooming = false;
		if (zoomListener != null) {
			zoomListener.onZoomEnd();
		}
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height);
		headerContainer.setLayoutParams(params);
		float scale = (float) height / headerHeight;
		headerContent.setPivotX(headerContent.getWidth() / 2f);
		headerContent.setPivotY(0);
		headerContent.setScaleX(scale);
		headerContent.setScaleY(scale);
	}

	/**
	 * Back at rest, the header follows its content's size again.
	 */
	private void restHeader() {
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		headerContent.getLayoutParams().height = contentRestHeight;
		headerContent.setScaleX(1);
		headerContent.setScaleY(1);
	}

	private void springBack() {
		ValueAnimator animator = ValueAnimator.ofInt(headerContainer.getLayoutParams().height, headerHeight);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				restHeader();
			}
		});
		springAnimator = animator;
		animator.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (zoomListener != null && titleViewId != 0 && headerContainer != null) {
			View title = headerContainer.findViewById(titleViewId);
			boolean show = firstVisibleItem > 0 || headerContainer.getParent() == null;
			if (!show && title != null) {
				// The title's bottom in list coordinates; it is above the top once it is below 0.
				int bottom = title.getBottom();
				for (View v = title; v != headerContainer && v.getParent() instanceof View; v = (View) v.getParent()) {
					bottom += ((View) v.getParent()).getTop();
				}
				show = bottom <= 0;
			}
			if (show != titleBarShown) {
				titleBarShown = show;
				if (show) {
					zoomListener.showTitleBar();
				} else {
					zoomListener.hideTitleBar();
				}
			}
		}
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_TOUCH_SCROLL && getLastVisiblePosition() == getCount() - 1
				&& getFirstVisiblePosition() != 0 && listener != null && !isRefreshing
				&& !isLoadingMore && isLoadEnabled()) {
			isLoadingMore = true;
			listener.onLoadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Stores the outer listener; the list keeps listening to its own scroll events.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public void show() {
		isRefreshing = false;
	}

	@Override
	public void hide() {
		isLoadingMore = false;
	}

	@Override
	public void refresh(boolean flag) {
		// False only asks the listener for data, without marking a refresh in progress.
		if (listener == null) {
			return;
		}
		if (!flag) {
			listener.onRefresh();
		} else if (!isRefreshing && !isLoadingMore) {
			isRefreshing = true;
			listener.onRefresh();
		}
	}

	@Override
	public void setPullRefreshEnabled(boolean flag) {
		refreshEnabled = flag;
	}

	@Override
	public void setListener(PlaybackListener listener) {
		this.listener = listener;
		refreshEnabled = true;
	}

	/**
	 * The row straddling the vertical centre, headers excluded.
	 */
	@Override
	public View getView() {
		int center = getHeight() / 2;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (getFirstVisiblePosition() + i >= getHeaderViewsCount() && child.getTop() < center
					&& child.getBottom() > center) {
				return child;
			}
		}
		return null;
	}
}
