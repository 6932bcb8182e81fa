/*
 * Builds all its content once in the constructor from styled attributes: an image view sized and
 * offset by them, then a handle view added second so it draws above the image where they overlap.
 * Each child's touch listener is constructed with the other child, and the two getters expose both
 * views to outside code.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.prinofen.mvclip.R;

/**
 * A decoration image moved with one finger, plus a handle at its bottom-right corner: dragging the
 * image moves both, and dragging the handle scales and rotates the image about its centre.
 */
public class SingleFingerView extends FrameLayout {
	private ImageView imageView;
	private ImageView handleView;

	public SingleFingerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults are in dp turned into pixels, e.g. 150 dp at density 2 gives 300 px.
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SingleFingerView);
		Drawable image = a.getDrawable(R.styleable.SingleFingerView_image);
		int imageWidth = a.getDimensionPixelSize(R.styleable.SingleFingerView_image_width, (int) (150 * density));
		int imageHeight = a.getDimensionPixelSize(R.styleable.SingleFingerView_image_height, (int) (150 * density));
		Drawable push = a.getDrawable(R.styleable.SingleFingerView_push_image);
		int pushWidth = a.getDimensionPixelSize(R.styleable.SingleFingerView_push_image_width, (int) (30 * density));
		int pushHeight = a.getDimensionPixelSize(R.styleable.SingleFingerView_push_image_height, (int) (30 * density));
		int top = a.getDimensionPixelSize(R.styleable.SingleFingerView_top, 0);
		int left = a.getDimensionPixelSize(R.styleable.SingleFingerView_left, 0);
		a.recycle();
		// With no push_image attribute the handle gets a drawn oval with a two-dp outline.
		if (push == null) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(0xFFFF8800);
			circle.setStroke((int) (2 * density), 0xFFFFFFFF);
			push = circle;
		}

		imageView = new ImageView(context);
		// FIT_XY stretches the drawable to the given width and height, ignoring its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageDrawable(image);
		LayoutParams imageParams = new LayoutParams(imageWidth, imageHeight);
		imageParams.leftMargin = left;
		imageParams.topMargin = top;
		addView(imageView, imageParams);

		handleView = new ImageView(context);
		handleView.setImageDrawable(push);
		LayoutParams handleParams = new LayoutParams(pushWidth, pushHeight);
		// Half the handle size is taken off so its centre sits on the image's bottom-right corner:
		// left 0, image width 300 and handle width 60 give a leftMargin of 270.
		handleParams.leftMargin = left + imageWidth - pushWidth / 2;
		handleParams.topMargin = top + imageHeight - pushHeight / 2;
		addView(handleView, handleParams);

		// Both listeners leave events unconsumed, so the views must be clickable to get moves.
		imageView.setClickable(true);
		imageView.setOnTouchListener(new DragTouchListener(handleView));
		handleView.setClickable(true);
		handleView.setOnTouchListener(new ScaleRotateTouchListener(imageView));
	}

	public ImageView getImageView() {
		return imageView;
	}

	public ImageView getHandleView() {
		return handleView;
	}
}
