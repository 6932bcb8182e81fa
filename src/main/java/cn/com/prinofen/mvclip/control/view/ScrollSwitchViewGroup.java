package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages laid side by side, each as large as the group. Only one shows; switching scrolls to it.
 */
public class ScrollSwitchViewGroup extends ViewGroup {
	private final Scroller scroller;
	private int currentPage;

	public ScrollSwitchViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	/**
	 * Slides to the page. Returns false, and stays put, while the previous slide still runs. The
	 * pages may be added later, as fragment views are.
	 */
	public boolean switchTo(int page) {
		if (page < 0 || (!scroller.isFinished() && scroller.timePassed() < scroller.getDuration())) {
			return false;
		}
		scroller.forceFinished(true);
		currentPage = page;
		if (getWidth() == 0) {
			// Not laid out yet: onLayout shows the page.
			return true;
		}
		int dx = page * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, 300);
		invalidate();
		return true;
	}

	public boolean moveToPage(int page) {
		return switchTo(page);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// A new size ends any slide, since its target was worked out for the old width.
		if (changed || scroller.isFinished()) {
			scroller.forceFinished(true);
			scrollTo(currentPage * width, 0);
		}
	}
}
