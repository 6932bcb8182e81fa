/*
 * Shows one child per adapter item, laid side by side from x 0, and scrolls them horizontally
 * between 0 and contentWidth minus the view width. rebuildChildren turns adapter data into
 * children, and onMeasure and onLayout size and place them and record contentWidth, which every
 * scroll is clamped against. Touches go through the gesture detector: drags scroll directly,
 * flings start the OverScroller that computeScroll steps each frame, and taps select by
 * hit-testing children. A child's index is used as its adapter position.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Horizontally scrolling row of adapter views. A tap selects the item under the finger and
 * reports it to the OnItemSelectedListener; setSelection only scrolls the item into view. Every
 * item has a child, since the rows it shows are short.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int selectedPosition = INVALID_POSITION;
	private int contentWidth;
	private final OverScroller scroller;
	private final GestureDetector gestureDetector;

	/**
	 * Any change or invalidation rebuilds the children against the adapter's current count,
	 * offering the existing ones as convert views.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildChildren();
		}

		@Override
		public void onInvalidated() {
			rebuildChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so the finger takes over; returning true lets the detector
				// go on to deliver scroll, fling and tap callbacks.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the distance since the previous event, positive when the finger moves
				// left, so adding it moves the content with the finger.
				scrollToClamped(getScrollX() + (int) dx);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Velocity is negated because a rightward fling must lower scrollX; the limits
				// keep the fling within 0..maxScrollX.
				scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScrollX(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Converts the tap into content coordinates, where children are laid out; tapping
				// at x 50 while scrolled to 200 hits the child spanning 200..300.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// A tap that hits no child leaves the selection unchanged.
						selectedPosition = i;
						OnItemSelectedListener listener = getOnItemSelectedListener();
						if (listener != null) {
							listener.onItemSelected(HorizontalListView.this, child, i, adapter.getItemId(i));
						}
						break;
					}
				}
				return true;
			}
		});
	}

	public void setListAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	public void setGalleryAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	public void bindAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Clearing first keeps the old adapter's children from being offered to the new adapter as
		// convert views.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		rebuildChildren();
	}

	/**
	 * Scrolls the item into view without reporting it to the listener.
	 */
	@Override
	public void setSelection(int position) {
		// Stored even when out of range, in which case getSelectedView returns null. With width
		// 300 and scrollX 0, a child spanning 250..400 scrolls the view to 100.
		selectedPosition = position;
		if (position >= 0 && position < getChildCount()) {
			View child = getChildAt(position);
			if (child.getLeft() < getScrollX()) {
				scrollToClamped(child.getLeft());
			} else if (child.getRight() > getScrollX() + getWidth()) {
				scrollToClamped(child.getRight() - getWidth());
			}
		}
	}

	@Override
	public View getSelectedView() {
		return selectedPosition >= 0 && selectedPosition < getChildCount() ? getChildAt(selectedPosition) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	private void rebuildChildren() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View view = adapter.getView(i, old, this);
			// A different view replaces the old one at the same index; views without params get
			// wrap-content width and match-parent height.
			if (view != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				LayoutParams params = view.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(view, i, params, true);
			}
		}
		// Drops the surplus children when the count has shrunk.
		while (getChildCount() > count) {
			removeViewInLayout(getChildAt(count));
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
					MeasureSpec.AT_MOST);
		}
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A positive width is kept exactly; WRAP_CONTENT and MATCH_PARENT are negative, so
			// those children get an unbounded width.
			int childWidthSpec = params != null && params.width > 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		contentWidth = x;
		// Re-clamping keeps the scroll valid after content shrinks: content 500, width 300,
		// scrollX 250 becomes 200.
		scrollToClamped(getScrollX());
	}

	private int maxScrollX() {
		return Math.max(0, contentWidth - getWidth());
	}

	private void scrollToClamped(int x) {
		scrollTo(Math.max(0, Math.min(x, maxScrollX())), 0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollToClamped(scroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	/**
	 * Every event passes the gesture detector once, whether or not a child takes it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		// Returning true keeps the rest of the gesture coming here even when no child takes the
		// down event.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}
}
