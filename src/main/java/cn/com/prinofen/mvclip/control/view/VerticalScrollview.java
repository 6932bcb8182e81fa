/*
 * ScrollView that, after the base class handles a scroll change, passes the new and old positions
 * to an optional listener.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class VerticalScrollview extends ScrollView {

    private OnScrollListener scrollListener = null;
    
    public interface OnScrollListener {
        /**
         * dx and dy receive the absolute new scroll x and y, not deltas; oldx and oldy are the
         * previous positions.
         */
        void onScrolled(VerticalScrollview recyclerView, int dx, int dy, int oldx, int oldy);
    }
    
    public final void setScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }
    
    public VerticalScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Without a listener, scrolling behaves like a plain ScrollView.
        if(scrollListener != null)
            scrollListener.onScrolled(VerticalScrollview.this, x, y, oldx, oldy);
    }

}
