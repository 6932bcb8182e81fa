package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Fills from the opposite end. Drawing is turned 180 degrees, so with max 100, setProgress(30)
 * stores 30, draws as 30 from the far side, and getProgress returns
 * 30.
 */
public class BackwardProgressBar extends ProgressBar
{

    public BackwardProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public BackwardProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        int width = getWidth();
        canvas.rotate(180, width / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress)
    {
        super.setProgress(progress);
    }

    @Override
    public synchronized int getProgress()
    {
        return super.getProgress();
    }
}
