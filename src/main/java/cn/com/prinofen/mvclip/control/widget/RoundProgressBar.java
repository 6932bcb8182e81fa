/*
 * Draws a circular progress indicator over a background bitmap stretched to the view bounds.
 * Colors, sizes, max, style and fill mode come from the RoundProgressBar styleable in the
 * constructor. setProgress and setProgressAndMax update progress and max and post a redraw. onDraw
 * either fills the circle upward from the bottom, or draws a ring with a progress arc or pie
 * sector starting at the top. The percentage text appears only in style 0.
 */
package cn.com.prinofen.mvclip.control.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import cn.com.prinofen.mvclip.R;

public class RoundProgressBar extends View {
	private Paint paint;

	private int circleColor;
	private int progressColor;
	private int textColor;
	private int textSize;
	private float strokeWidth;
	private int fillColor;
	private int imageResId;

	private Bitmap background;
	private boolean isFill;

	/**
	 * volatile so that values written by the synchronized setters, which use postInvalidate and so
	 * may run off the UI thread, are seen by onDraw.
	 */
	private volatile float progress;
	private volatile float max;

	private Path circlePath;

	private int style;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();

		circlePath = new Path();
		// These start as color resource ids, not colors; they are resolved through
		// getResources().getColor only as the attribute defaults below.
		circleColor = android.R.color.black;
		progressColor = android.R.color.white;
		textColor = android.R.color.white;
		textSize = 15;
		strokeWidth = 5;
		fillColor = android.R.color.black;

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);

		// 获取自定义属性和默认值
		textColor = mTypedArray.getColor(4,
				getResources().getColor(textColor));
		// Attribute indices used: 0 image, 1 circle color, 2 progress color, 3 stroke width, 4
		// text color, 5 text size, 6 max, 7 fill flag, 8 fill color, 9 style.
		textSize = mTypedArray.getDimensionPixelSize(
				5, textSize);

		imageResId = mTypedArray.getResourceId(0,
				R.drawable.load_video_bg);

		circleColor = mTypedArray.getColor(1,
				getResources().getColor(circleColor));
		progressColor = mTypedArray.getColor(
				2,
				getResources().getColor(progressColor));

		strokeWidth = mTypedArray.getDimension(3,
				strokeWidth);

		// max defaults to 100. A max of exactly 1 makes drawText show "..." instead of a
		// percentage.
		max = mTypedArray.getInteger(6, 100);
		// 样式
		style = mTypedArray.getInt(9, 0);
		// 是否填充
		isFill = mTypedArray.getBoolean(7, false);
		// 填色
		fillColor = mTypedArray.getColor(8,
				getResources().getColor(fillColor));

		mTypedArray.recycle();

		// Decoded once here, then scaled into the full view rect on every draw.
		background = BitmapFactory.decodeResource(context.getResources(), imageResId);

		// Software rendering for this view; Canvas.clipPath, used in fill mode, is not supported
		// under hardware acceleration before API 18.
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, this.paint);
	}

	/**
	 * 画出进度百分比
	 */
	private void drawText(Canvas canvas, float centerX, float centerY) {

		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(this.textColor);
		this.paint.setTextSize(this.textSize);
		this.paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体

		// With max 1 the text is "..."; otherwise it is the truncated percent, so progress 37.9 of
		// 100 gives "37%". Adding textSize/2 to the baseline roughly centers the text vertically.
		if (max == 1.0f) {
			float textWidth = paint.measureText("...");
			if (style == 0) {
				canvas.drawText("...", centerX - textWidth / 2, centerY
						+ this.textSize / 2, this.paint);
			}
		} else {
			int percent = (int) (progress / this.max * 100);
			float textWidth = paint.measureText(percent + "%");
			if (style == 0) {
				canvas.drawText(percent + "%", centerX - textWidth / 2, centerY
						+ this.textSize / 2 - 3, this.paint);
			}
		}
	}

	/**
	 * 画圆环
	 */
	private void drawCircle(Canvas canvas, float centerX, float centerY,
			float radius) {
		this.paint.setAntiAlias(true);
		this.paint.setColor(this.circleColor);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(this.strokeWidth);
		// The radius is reduced by half the stroke so that the stroke's outer edge lands on
		// radius; radius 50 with stroke 5 draws at 47.5.
		canvas.drawCircle(centerX, centerY, radius - this.strokeWidth / 2, this.paint);
	}

	/**
	 * 设置当前进度
	 */
	public final synchronized void setProgress(float currentProgress) {
		// Negative values throw. Values above max are clamped to max, then stored, and a redraw is
		// posted.
		if (currentProgress < 0) {
			throw new IllegalArgumentException("mCurrentProgress not less than 0");
		}
		if (currentProgress > this.max) {
			currentProgress = this.max;
		}
		if (currentProgress <= this.max) {
			this.progress = currentProgress;
			postInvalidate();
		}
	}

	/**
	 * 重新设置进度
	 */
	public final synchronized void setProgressAndMax(float max,
			float currentProgress) {
		// Clamps against the new max before storing both values, so progress never ends up above
		// max.
		if (currentProgress < 0) {
			throw new IllegalArgumentException("mCurrentProgress not less than 0");
		}
		if (currentProgress > max) {
			currentProgress = max;
		}
		if (currentProgress <= max) {
			this.progress = currentProgress;
			this.max = max;
			postInvalidate();
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// centre serves as the x and y of the circle and as its outer radius, so the ring fits a
		// square as wide as the view.
		int centre = getWidth() / 2; // 获取圆心的x坐标

		this.paint.setAntiAlias(true);
		canvas.drawBitmap(background, null, new RectF(0, 0, this.getWidth(),
				this.getHeight()), this.paint);

		// 是否填色
		if (isFill) {
			this.paint.setAntiAlias(true);
			canvas.save();

			this.paint.setStyle(Paint.Style.FILL);
			this.paint.setColor(fillColor);

			// The fill circle's radius reaches just inside the stroke, one pixel past its inner
			// edge.
			float radius = centre - this.strokeWidth + 1;
			circlePath.addCircle(centre, centre, radius, Path.Direction.CW);

			canvas.clipPath(circlePath);

			// The filled rect rises from the bottom by progress/max of the diameter and is clipped
			// to the circle. With width 100, stroke 5 and progress 50 of 100, radius is 46, so top
			// = height − (46 + 5) − 1 = height − 52.
			float top = this.getHeight() - (radius * 2f * progress / max + strokeWidth)
					- 1;
			float left = this.strokeWidth - 1;
			float bottom = this.getHeight() - this.strokeWidth + 1;
			float right = strokeWidth + radius * 2f + 1;
			canvas.drawRect(left, top, right, bottom, this.paint);

			// restore removes the clip, so the ring and text draw over the whole view.
			canvas.restore();

			// 画圆环和字
			this.drawCircle(canvas, centre, centre, centre);
			this.drawText(canvas, centre, centre);
		} else {
			this.drawText(canvas, centre, centre); // 画字
			this.drawCircle(canvas, centre, centre, centre); // 画圆圈
			// 画进度条
			// 两种方式 填充或空心
			float outerRadius = centre - this.strokeWidth / 2;
			this.paint.setAntiAlias(true);
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setStrokeWidth(this.strokeWidth);
			this.paint.setColor(progressColor);

			// The arc's rect lies on the stroke's center line, matching the ring drawn by
			// drawCircle.
			RectF rect = new RectF(centre - outerRadius, centre - outerRadius, centre
					+ outerRadius, centre + outerRadius);

			// Style 0 draws an open arc clockwise from 12 o'clock; style 1 draws a filled sector;
			// any other value draws no progress. Progress 25 of 100 sweeps 90 degrees.
			switch (style) {
				case 0: {
					this.paint.setStyle(Paint.Style.STROKE);
					if (progress != 0) {
						canvas.drawArc(rect, -90, 360 * progress / max, false, paint);
					}
					break;
				}
				case 1: {
					this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
					if (progress != 0) {
						canvas.drawArc(rect, -90, 360 * progress / max, true, paint);
					}
					break;
				}
				default:
					break;
			}
		}

	}

}
