/*
 * Horizontal scroll container that passes each new horizontal scroll offset to one optional
 * listener; vertical offsets and old positions are not passed on.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScrollview extends HorizontalScrollView {

    /**
     * Optional. Scrolling works the same with no listener set.
     */
    private OnHorizontalScrollListener scrollListener = null;

    public interface OnHorizontalScrollListener {
        void onHorizontalScroll(int x);
    }

    /**
     * Replaces any earlier listener; null stops the reports.
     */
    public final void setScrollListener(OnHorizontalScrollListener listener) {
        this.scrollListener = listener;
    }

    public HorizontalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The listener receives the new horizontal scroll offset.
        super.onScrollChanged(x, y, oldx, oldy);
        // The superclass handles the change first; the listener field is read again on each call.
        if(scrollListener != null)
            scrollListener.onHorizontalScroll(x);
    }

}
