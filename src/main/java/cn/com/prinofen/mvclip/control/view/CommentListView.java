/*
 * Draws a flag bitmap just below a list header, horizontally centered on the header's comment
 * option, and forwards touch actions to an optional listener. addHeaderView records the header and
 * its comment view, onLayout computes the flag's x, onScrollChanged computes its y, and
 * dispatchDraw paints it over the children while y is positive.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.com.prinofen.mvclip.R;

public class CommentListView extends ListView
{
    private View headerView;

    private View commentView;

    private int flagX;

    private int flagY;

    private Bitmap flagBitmap;

    /**
     * Reused buffer for getLocationOnScreen so each layout pass does not allocate.
     */
    int[] location = new int[2];

    private TouchListener touchListener;

    public CommentListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        flagBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.project_select_video_flag);
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        flagBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.project_select_video_flag);
    }

    public final void setTouchListener(TouchListener l)
    {
        touchListener = l;
    }

    @Override
    public void addHeaderView(View v)
    {
        super.addHeaderView(v);

        // Only a header containing a VideoItemOptionsView with this id is tracked; other headers
        // are added without a flag, and a later matching header replaces the earlier one.
        View optionView = v.findViewById(R.id.video_detail_header_optionsview);

        if (optionView instanceof VideoItemOptionsView)
        {
            headerView = v;
            commentView = optionView.findViewById(R.id.item_options_comment);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        // flagY stays 0 until the first scroll callback and is -1 while the header is scrolled
        // out, so both cases skip the flag.
        if (headerView != null && flagY > 0)
        {
            canvas.drawBitmap(flagBitmap, flagX, flagY, null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // A true result from interceptTouch takes the gesture away from the child views.
        if (touchListener != null && touchListener.interceptTouch(ev.getAction()))
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        if (commentView != null)
        {
            commentView.getLocationOnScreen(location);
            // Centers the bitmap on the comment view, e.g. a view at x 200 with width 100 and a
            // bitmap 40 wide gives 200 + 50 - 20 = 230.
            flagX = location[0] + commentView.getWidth() / 2 - flagBitmap.getWidth() / 2;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (headerView == null)
            return;

        // Places the flag 4 pixels above the header's bottom edge, overlapping it slightly.
        flagY = headerView.getBottom() - 4;

        if (getFirstVisiblePosition() != 0)
        {
            flagY = -1;
        }
    }

    public interface TouchListener
    {
        boolean handleTouch(int action);

        boolean interceptTouch(int action);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (touchListener != null)
        {
            // The listener's result is ignored; the list always handles the event as well.
            touchListener.handleTouch(event.getAction());
        }

        return super.onTouchEvent(event);
    }
}
