/*
 * An ImageView that a styleable boolean can force to be square. When run as a Runnable, it shows
 * its stored drawable field as the image. Both constructors read the same attribute the same way.
 */
package cn.com.prinofen.mvclip.control.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.com.prinofen.mvclip.R;

import com.renrelor.model.Resource;

public class AsyncImageView extends ImageView implements Runnable {

    public interface Callback {
    }

    Resource resource;
    Callback callback;
    Drawable drawable;
    boolean isSquare;

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Index 0 of the asycimageview styleable is read as the square flag, defaulting to false.
        // The TypedArray is recycled right after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.asycimageview);
        isSquare = a.getBoolean(0, false);
        a.recycle();
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.asycimageview);
        isSquare = a.getBoolean(0, false);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 使图片是个正方形框
        if (isSquare) {
            // Both sides use the width spec's size, so the height follows the width; a 300px-wide
            // spec gives a 300×300 view.
            int parentSize = View.MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(parentSize, parentSize);
        }
    }

    /**
     * Sets drawable as the image. Because setImageDrawable changes the view, run must execute on
     * the view's UI thread, for example via post(this).
     */
    @Override
    public void run() {
        if (resource != null) {
            Callback loadedCallback = callback;
            Resource loadedResource = resource;
        }

        setImageDrawable(drawable);
    }
}
