/*
 * TextView that measures as a square: it passes the width spec as the height spec as well, so a
 * width of 200 px gives a 200 x 200 view whatever its text.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView {
    public SquareTextView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
