/*
 * Adds pull-to-refresh and load-more to a list. A header is kept hidden above the list with
 * negative top padding; onTouchEvent pulls it into view by moving headerState between state codes,
 * and updateHeaderState restyles it for each state. Releasing after a long enough pull calls
 * onRefresh on the PlaybackListener, and show() collapses the header again. onScrollStateChanged
 * calls onLoadMore when the last row is reached, and hide() allows it to fire again.
 * dispatchTouchEvent forwards mostly-vertical drags to onTouchEvent when a child row has taken the
 * events, so pulling still works over clickable rows.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.util.PlaybackListener;

import java.text.DateFormat;
import java.util.Date;

/**
 * 类说明：下拉刷新列表视图
 */

public class CustomListView extends ScrollControlListView implements
		AbsListView.OnScrollListener {

	// 开始坐标
	private int touchStartY;
	private float touchStartX = -1.0f;
	private int totalItemCount;
	protected int firstVisibleItem;
	private int lastVisibleItem;
	protected int visibleItemCount;
	private int scrollState;

	/**
	 * -1 marks "not yet captured"; it is set on the first move of a gesture and reset on up or
	 * cancel.
	 */
	private float touchStartYRaw = -1.0f;
	/**
	 * True once a gesture has started while the top row is visible; pull distance is only tracked
	 * while this is set.
	 */
	private boolean isTopTouched;
	/**
	 * Holds one of the state codes below and selects what updateHeaderState shows.
	 */
	public int headerState;

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2; // 显示刷新状态
	private static final int DONE = 3; // 刷新完成
	private static final int LOADING = 4; // 加载中
	private LayoutInflater inflater;
	private LinearLayout headerView;
	private ImageView arrowImageView; // 刷新的箭头图标
	private ProgressBar progressBar;
	private RotateAnimation rotateUpAnimation;// 向上的动画
	private RotateAnimation rotateDownAnimation;// 向下的动画
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headerHeight;
	private int headerWidth;
	private OnScrollListener scrollListener;
	private PlaybackListener refreshListener;
	private boolean isRefreshing;
	private boolean isLoadingMore;
	/**
	 * Set when a drag moves back from the past-threshold state, so updateHeaderState plays the
	 * arrow's return animation once.
	 */
	private boolean releasedFromPull; // 标识下拉完毕标志位
	/**
	 * Pull handling is off until setListener or setPullRefreshEnabled(true) turns it on.
	 */
	private boolean refreshEnabled;
	/**
	 * 方法描述：构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollState = 0;
		isRefreshing = false;
		isLoadingMore = false;
		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(
				R.layout.hundred_customlistview_head, null);
		arrowImageView = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headerView
				.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerView
				.findViewById(R.id.head_lastUpdatedTextView);
		// 测量头视图
		View view = headerView;
		ViewGroup.LayoutParams p;

		p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Header height is measured with an unspecified spec, so headerHeight is its natural
		// content height, which is what the hiding padding below needs.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec
					.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();
		pullOffset = context.getResources().getDimensionPixelOffset(
				R.dimen.px_to_dip_51);
		// A negative top padding equal to the header's height keeps it laid out but scrolled out
		// of sight above the first row.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		// Added as a non-selectable header, so it is never a clickable list item.
		addHeaderView(headerView, null, false);

		// Registers on the superclass directly, because setOnScrollListener is overridden to only
		// store an outside listener; this keeps the internal scroll tracking running while that
		// listener is forwarded to.
		super.setOnScrollListener(this);

		// Pivot type 1 with 0.5 rotates the arrow about its own centre; it flips to -180 degrees
		// over 550 ms and stays there.
		rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		// 动画执行时间
		rotateUpAnimation.setDuration(550L);
		// 执行完成后保持
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1,
				0.5F);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		// 动画执行时间
		rotateDownAnimation.setDuration(200L);
		// 执行完成后保持
		rotateDownAnimation.setFillAfter(true);
		
		headerState = DONE;
		refreshEnabled = false;
		headerState = DONE;
		// Starts in the collapsed state, with the header hidden and the progress bar off.
		updateHeaderState();
	}

	/**
	 * 方法描述：根据状态更新头视图
	 */
	private void updateHeaderState() {
		switch (headerState) {
		// State 0 is reached only after the pull goes past the header height (see onTouchEvent);
		// the arrow flips and the tip text changes to invite release.
		case 0:
			// 下拉刷新页面
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(rotateUpAnimation);

			tipsTextView.setText(R.string.custom_listview_header_up);
			break;
		// State 1 is a pull still short of the threshold; the arrow animates back only when the
		// drag has just come down from state 0.
		case 1:// 松开刷新页面
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			
			if (releasedFromPull) {
				// 在此改变松开刷新图标状态
				releasedFromPull = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(rotateDownAnimation);
			 tipsTextView.setText(R.string.custom_listview_header_down);
			} else {
				tipsTextView.setText(R.string.custom_listview_header_down);
			}
			break;

		case 2: // 正在刷新页面
			// Zero padding shows the whole header while the refresh runs.
			headerView.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);

			tipsTextView.setText(R.string.custom_listview_header_refreshing);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			break;
		case 3: // 还没有刷新页面
			// Collapses the header and resets the arrow image, ready for the next pull.
			headerView.setPadding(0, -1 * headerHeight, 0, 0);

			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.beside_arrow);

			tipsTextView.setText(R.string.custom_listview_header_down);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 方法描述：格式化日期
	 * 
	 * @return
	 */
	private String getRefreshTimeText() {
		// Fills the resource template with the current date and time in the device's default
		// locale format.
		return String.format(getResources().getString(R.string.custom_listview_header_refresh_time), 
				DateFormat.getDateTimeInstance().format(new Date()));
	}

	/**
	 * 方法描述：刷新完毕展示列表
	 */
	@Override
	public final void show() {
		// Called when a refresh finishes: it clears the refreshing flag, collapses the header and
		// stamps the update time.
		isRefreshing = false;
		headerState = DONE;
		lastUpdatedTextView.setText(getRefreshTimeText());
		updateHeaderState();
	}

	/**
	 * 方法描述：刷新前设置监听器
	 * 
	 * @param playbackListener
	 */
	@Override
	public final void setListener(PlaybackListener playbackListener) {
		refreshListener = playbackListener;
		// Giving a listener also turns pull-to-refresh on.
		refreshEnabled = true;
	}

	/**
	 * 方法描述：展开下拉刷新头并刷新
	 * 
	 * @param flag
	 */
	@Override
	public final void refresh(boolean flag) {
		// true shows the refreshing header and notifies, unless a refresh or load-more is already
		// running; false only notifies the listener and leaves the header alone.
		if (flag) {
			if (headerState != REFRESHING && headerState != LOADING
					&& !isLoadingMore) {
				headerState = REFRESHING;
				updateHeaderState();
				if (refreshListener != null) {
					// Only marked as refreshing when someone is there to end it with show().
					isRefreshing = true;
					refreshListener.onRefresh();
				}
			}
		} else if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 方法描述：结束加载更多
	 */
	@Override
	public final void hide() {
		// Ends a load-more so onScrollStateChanged can start another one.
		isLoadingMore = false;
	}

	/**
	 * 方法描述：设置是否允许下拉刷新
	 * 
	 * @param flag
	 */
	@Override
	public final void setPullRefreshEnabled(boolean flag) {
		refreshEnabled = flag;
	}

	/**
	 * 方法描述：获取位于列表垂直中心的视图
	 * 
	 * @return
	 */
	@Override
	public final View getView() {
		if (getAdapter() == null) {
			return null;
		}
		// Adjusts for header rows. With one header and firstVisibleItem 0, i becomes 1, so child 0
		// (the header) is skipped. Once the headers have scrolled off, the search starts at child
		// 0.
		int i = firstVisibleItem - getHeaderViewsCount();
		int j = getHeight() / 2;
		if (i > 0) {
			i = 0;
		} else {
			i = -i;
		}

		// Children past the attached count come back null and are skipped. The strict comparisons
		// mean a child whose edge sits exactly at the midpoint does not match.
		for (int k = i + visibleItemCount; i < k; i++) {
			View view = getChildAt(i);
			if (view != null) {
				if ((view.getTop() < j) && (view.getBottom() > j)) {
					return view;
				}
			}
		}
		return null;
	}

	// 触摸分发状态
	private long lastEventTime;
	private float touchDownX;
	private float touchDownY;
	private boolean intercepted;
	
	/**
	 * 方法描述：分发
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		long currentTime = ev.getEventTime();
		
		if (action == MotionEvent.ACTION_DOWN) {
			touchDownX = ev.getX();
			touchDownY = ev.getY();
			intercepted = false;
		}
		// The list handles the event first. If that reached this class's onTouchEvent,
		// lastEventTime now equals this event's time and nothing more is done.
		boolean super_result = super.dispatchTouchEvent(ev);
        if (lastEventTime == currentTime) {
            return super_result;
        }
        // 纵向滑动明显时，自行处理触摸事件
        if (intercepted) {
            // A child consumed the event, so onTouchEvent is called directly to keep the pull
            // header following the finger.
            onTouchEvent(ev);
            return super_result;
        }
		if (action == MotionEvent.ACTION_MOVE) {
			float offsetX = Math.abs(ev.getX() - touchDownX);
			float offsetY = Math.abs(ev.getY() - touchDownY);
			// A drag counts as vertical after more than 80 px of vertical travel and a
			// vertical-to-horizontal ratio above 3; for example, dy 90 with dx 20 gives 4.5 and
			// sets the flag, while dx 40 gives 2.25 and does not. A dx of exactly 0 is skipped to
			// avoid dividing by zero. Once set, the flag stays on until the next down.
			if (offsetY > 80 && offsetX != 0) {
				intercepted = (offsetY / offsetX > 3);
			}
		}
		return super_result;
	}
	
	/**
	 * 方法描述：滚动事件监听
	 * 
	 * @param absListView
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 判断是不是最后一行需要动态更新
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		// This is one past the last visible position, so it equals totalItemCount exactly when the
		// last row is on screen.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;

		if (scrollListener != null) {
			scrollListener.onScroll(absListView, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 方法描述：滚动状态改变时回调
	 * 
	 * @param view
	 * @param scrollState
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// Load-more fires when scrolling settles or flings with the last row visible and the list
		// not at its top. It never fires while a refresh or another load is running, or when the
		// inherited isLoadEnabled check is off.
		if ((scrollState == OnScrollListener.SCROLL_STATE_FLING || scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				&& lastVisibleItem == totalItemCount && firstVisibleItem != 0
				&& refreshListener != null && !isRefreshing && !isLoadingMore && isLoadEnabled()) {
			isLoadingMore = true;
			refreshListener.onLoadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/** 下拉偏移量 */
	private int pullOffset;

	/**
	 * 方法描述：touch事件方法
	 * 
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Read by dispatchTouchEvent to tell whether this event already passed through here.
		lastEventTime = event.getEventTime();
		try {
			// Pull handling stays off until setListener or setPullRefreshEnabled(true), and during
			// load-more.
			if (refreshEnabled && !isLoadingMore) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The pull start is recorded only if the top row is visible at touch-down;
					// otherwise the move handler records it once the list reaches the top.
					if (firstVisibleItem == 0 && !isTopTouched) {
						isTopTouched = true;
						touchStartY = (int) event.getY();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (headerState == RELEASE_TO_REFRESH || headerState == PULL_TO_REFRESH) {
						headerState = DONE;
						updateHeaderState();
					}
					isTopTouched = false;
					releasedFromPull = false;
					touchStartX = -1.0F;
					touchStartYRaw = -1.0F;
					break;
				case MotionEvent.ACTION_UP:
					// Release decides the outcome: a short pull (state 1) collapses, a pull past
					// the threshold (state 0) starts the refresh.
					if (headerState != REFRESHING && headerState != LOADING) {
						int position = headerState;
						if (headerState == RELEASE_TO_REFRESH) {
							headerState = DONE;
							updateHeaderState();
						}
						if (headerState == PULL_TO_REFRESH) {
							headerState = REFRESHING;
							updateHeaderState();
							// 执行加载数据
							if (refreshListener != null) {
								isRefreshing = true;
								refreshListener.onRefresh();
							}
						}
					}
					isTopTouched = false;
					releasedFromPull = false;
					touchStartX = -1.0F;
					touchStartYRaw = -1.0F;
					break;
				case MotionEvent.ACTION_MOVE:
					if (touchStartX == -1.0F || touchStartYRaw == -1.0F) {
						touchStartX = event.getX();
						touchStartYRaw = event.getY();
					}
					int curY = (int) event.getY();
					float curX = event.getX();
					float startX = touchStartX;
					float startY = touchStartYRaw;
					// If the drag began lower in the list, the pull is measured from where the
					// list first hit the top, not from the original touch point.
					if (!isTopTouched && firstVisibleItem == 0) {
						isTopTouched = true;
						touchStartY = curY;
					}
					if (headerState != REFRESHING && isTopTouched
							&& headerState != LOADING) {
						if (headerState == PULL_TO_REFRESH) {
							// Keeps the list pinned at the first row while the header is being
							// pulled.
							setSelection(0);
							// The header moves at half the finger's travel. With headerHeight 100,
							// a 150 px drag gives k=75 and stays in state 1, while a 220 px drag
							// gives k=110 and reaches state 0.
							int k = (curY - touchStartY) / 2;
							if (k < headerHeight && curY - touchStartY > 0) {
								headerState = RELEASE_TO_REFRESH;
								updateHeaderState();
							} else if (curY - touchStartY <= 0) {
								headerState = DONE;
								updateHeaderState();
							}
						}
						if (headerState == RELEASE_TO_REFRESH) {
							setSelection(0);
							int k = (curY - touchStartY) / 2;
							if (k >= headerHeight) {
								headerState = PULL_TO_REFRESH;
								releasedFromPull = true;
								updateHeaderState();
							} else if (curY - touchStartY <= 0) {
								headerState = DONE;
								updateHeaderState();
							}
						}
						// Any downward movement from the collapsed state starts a pull.
						if (headerState == DONE && curY - touchStartY > 0) {
							headerState = RELEASE_TO_REFRESH;
							updateHeaderState();
						}
						if (headerState == RELEASE_TO_REFRESH) {
							// Reveals the header by the half-distance; in the 150 px example, the
							// padding is -100+75 = -25, so 75 px are visible.
							headerView.setPadding(0, -1 * headerHeight
									+ ((curY - touchStartY) / 2), 0, 0);
						}
						if (headerState == PULL_TO_REFRESH) {
							// Past the threshold the padding turns positive; with 220 px it is 10,
							// leaving a gap above the fully shown header.
							headerView.setPadding(0,
									((curY - touchStartY) / 2) - headerHeight,
									0, 0);
						}
					}
					break;
				}
			}
			// Any exception from the pull logic or the list's own handling is printed, and the
			// event is reported as handled.
			return super.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 方法描述：设置适配器
	 * 
	 * @param adapter
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Stamps the last-updated text whenever new data is attached.
		lastUpdatedTextView.setText(getRefreshTimeText());
		super.setAdapter(adapter);
	}

	/**
	 * 方法描述：设置监听器
	 * 
	 * @param listener
	 */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Only stores the listener; the internal listener registered in the constructor still
		// receives the events and forwards them here.
		scrollListener = listener;
	}
}
