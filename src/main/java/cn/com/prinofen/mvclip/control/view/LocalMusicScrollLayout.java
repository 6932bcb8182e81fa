/*
 * Lays out its children side by side as horizontal pages and lets the user drag between them,
 * snapping to a page on release. onMeasure passes the parent's measure spec to each child, and
 * onLayout places visible children in a row, so page n starts at n times the width. The current
 * page lives in currentPage and is re-applied by scrollTo on every measure. onTouchEvent drags by
 * scrollBy, then on release picks a page from fling velocity or nearest position and hands it to
 * scrollToPage. scrollToPage starts a 200 ms Scroller run, which computeScroll advances frame by
 * frame.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import cn.com.prinofen.mvclip.activity_model.GalleryItem;

public class LocalMusicScrollLayout extends ViewGroup {

    private int initialPage = 0;
    private Scroller scroller;
    private int currentPage = initialPage;
    private float lastX;
    private float lastY;
    private VelocityTracker velocityTracker;
    private GalleryItem listener;
    /**
     * Recomputed on every move in dispatchTouchEvent: true when the move from the down point is
     * under 45 degrees from horizontal.
     */
    private boolean horizontalScroll = false;

    public LocalMusicScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public LocalMusicScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
    }

    private void scrollToPage(int page) {
        // Clamps to the child range: with 3 children, 5 becomes 2 and -1 becomes 0; with no
        // children, min gives -1 and max turns it into 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));

        // Already exactly on the page: no scroll starts and currentPage is left unchanged.
        if (getScrollX() == getWidth() * page) {
            return;
        }
        // Example: width 720, target page 1, scrollX 500 gives dx 220, animated over 200 ms.
        int dx = getWidth() * page - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, 200);

        // currentPage moves to the target as soon as the animation starts, so the next fling
        // decision counts from the target page.
        this.currentPage = page;

        invalidate();

        if (listener != null) {
            // no page callback is made here
        }
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing; each call jumps to the scroller's interpolated
        // position and requests another frame until computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // atan of |dy|/|dx| in radians, divided by 3.14 and scaled by 180 to give degrees.
                // Example: dx 30, dy 10 gives atan(0.333) = 0.322, about 18.4, so horizontal. With
                // dx 0 and dy non-zero the ratio is infinite and the result is about 90. With both
                // 0 it is NaN, which fails the < 45 test, so the move counts as vertical.
                double angle = Math.atan(Math.abs(ev.getY() - lastY)
                        / Math.abs(ev.getX() - lastX))
                        / 3.14 * 180.0;
                if (angle < 45.0) {
                    horizontalScroll = true;
                } else {
                    horizontalScroll = false;
                }
                // The return value is dropped here; interception itself comes from the framework's
                // own call inside super.dispatchTouchEvent.
                onInterceptTouchEvent(ev);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldScroll = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (horizontalScroll) {
                    return shouldScroll;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (horizontalScroll) {
                    return shouldScroll;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int childCount = getChildCount();

        int childLeft = 0;

        for (int i = 0; i < childCount; i++) {

            View childView = getChildAt(i);

            // GONE children take no horizontal space, so later children move left to fill the gap.
            if (childView.getVisibility() != View.GONE) {

                int childWidth = childView.getMeasuredWidth();

                childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());

                childLeft += childWidth;

            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With an exact width spec each child measures to this view's width, which is what the
        // page offset math (page times getWidth) relies on.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getMode(widthMeasureSpec);

        int count = getChildCount();

        for (int i = 0; i < count; i++) {

            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);

        }

        // Re-aligns to the current page after every measure, e.g. page 2 at width 720 gives
        // scrollX 1440.
        scrollTo(currentPage * width, 0);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        switch (action) {

            case MotionEvent.ACTION_DOWN:

                // A tracker is obtained only when none exists; it is released on ACTION_UP or
                // ACTION_CANCEL.
                if (velocityTracker == null) {
                    // The first down event is recorded only when the tracker is created here.
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // A new touch stops a running snap animation, so the drag continues from where the
                // content currently is.
                if (!scroller.isFinished()) {

                    scroller.abortAnimation();

                }

                lastX = x;
                lastY = y;
                break;

            case MotionEvent.ACTION_MOVE:

                // Positive when the finger moves left, which scrolls toward later pages. At
                // scrollX <= 0 a rightward drag is ignored, and at the last page's offset a
                // leftward drag is ignored.
                int deltaX = (int) (lastX - x);
                boolean shouldScroll = true;
                if (getScrollX() <= 0 && deltaX < 0) {
                    shouldScroll = false;
                } else if (getScrollX() >= (getChildCount() - 1) * getWidth() && deltaX > 0) {
                    shouldScroll = false;
                }
                if (shouldScroll) {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                    lastX = x;
                    scrollBy(deltaX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                int velocityX = 0;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Units of 1000 make the velocity pixels per second; positive means a
                    // rightward fling.
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityX = (int) velocityTracker.getXVelocity();
                }
                // Above 400 px/s rightward goes to the previous page and below -400 to the next.
                // Otherwise the nearest page wins by rounding: width 720, scrollX 400 gives (400 +
                // 360) / 720 = 1.
                if (velocityX > 400 && currentPage > 0) {
                    scrollToPage(currentPage - 1);
                } else if (velocityX < -400 && currentPage < getChildCount() - 1) {
                    scrollToPage(currentPage + 1);
                } else {
                    final int width = getWidth();
                    int page = (getScrollX() + (width / 2)) / width;
                    scrollToPage(page);
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel snaps to the nearest page with the same rounding, with no velocity check.
                final int cancelWidth = getWidth();
                scrollToPage((getScrollX() + (cancelWidth / 2)) / cancelWidth);
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
