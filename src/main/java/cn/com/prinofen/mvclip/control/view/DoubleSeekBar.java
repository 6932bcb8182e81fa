/*
 * Draws a horizontal range picker with two draggable thumbs and maps each thumb's pixel position
 * linearly onto a value between minValue and maxValue across trackWidth, which is the view width
 * less one thumb. The constructor reads the range and a minimum gap from XML attributes and
 * converts the gap to pixels. onTouchEvent picks a thumb on press and moves it on drag. In most
 * branches it pushes or pulls the other thumb so the gap stays between duration and 3.3 times
 * duration. It then snaps both positions to three-decimal values and redraws, and onDraw paints
 * the bar and reports both values to the RangeListener.
 */
package cn.com.prinofen.mvclip.control.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;

import java.math.BigDecimal;

public class DoubleSeekBar extends View {

	private int viewWidth;
	private int viewHeight;

	private int thumbWidth;
	private int thumbHeight;

	private Drawable backgroundDrawable;
	private Drawable progressDrawable;
	private Drawable leftThumbDrawable;
	private Drawable rightThumbDrawable;

	/**
	 * Left edges of the two thumbs in pixels, from 0 to trackWidth; a position p stands for
	 * minValue + p * (maxValue - minValue) / trackWidth.
	 */
	private int leftX = 0;
	private int rightX = 0;
	/**
	 * Set only in onDraw, so touch hit-testing works against zero until the view has been drawn
	 * once.
	 */
	private int centerY;
	private int halfThumbHeight;

	private int trackWidth = 0;

	private float minValue = 0;// 最小值
	private float maxValue = 0;// 最大值
	/**
	 * After construction this holds pixels, not value units, and every drag clamp compares pixel
	 * gaps against it.
	 */
	private float duration = 0;// 拉动的间隔，即seekbar划块初始间距

	private double value;
	private double lastValue;

	/**
	 * 0 means nothing or the empty band, 1 the left thumb, 2 the right thumb, 3 and 4 near the
	 * left or right thumb, and 5 outside the band.
	 */
	private int pressedThumb = 0;

	private RangeListener listener;

	private static final int[] pressedState = new int[] { android.R.attr.state_pressed, android.R.attr.state_window_focused };
	private static final int[] emptyState = new int[] {};

	public interface RangeListener {
		public void onRangeChanged(double leftValue, double rightValue);
	}

	public DoubleSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DoubleSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		Resources res = getResources();
		backgroundDrawable = res.getDrawable(R.drawable.seekbarpressure_bg_normal);
		progressDrawable = res.getDrawable(R.drawable.seekbarpressure_bg_progress);

		leftThumbDrawable = res.getDrawable(R.drawable.btn_video_decoder_left_selector);
		rightThumbDrawable = res.getDrawable(R.drawable.btn_video_decoder_right_selector);

		leftThumbDrawable.setState(emptyState);
		rightThumbDrawable.setState(emptyState);

		thumbWidth = leftThumbDrawable.getIntrinsicWidth();
		thumbHeight = leftThumbDrawable.getIntrinsicHeight();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DoubleSeekBar, defStyle, 0);
		minValue = a.getFloat(0, minValue);
		maxValue = a.getFloat(1, maxValue);
		// The context must be an Activity, and the width is the full screen width rather than the
		// layout width.
		viewWidth = VideoRecordUtil.getScreenSize((Activity) context)[0];
		// Throws if layout_height is absent; the checks below also reject 0, MATCH_PARENT (-1) and
		// WRAP_CONTENT (-2), so a fixed height is required.
		viewHeight = a.getLayoutDimension(4, "layout_height");
		trackWidth = viewWidth - thumbWidth;
		// Converts the gap from value units to pixels, e.g. width 1080, thumb 60, min 1, max 11,
		// attribute 2 gives 1020 * 2 / 10 = 204 px.
		duration = trackWidth * a.getFloat(2, duration) / (maxValue - minValue);
		duration = (int) Math.rint(duration);
		// A zero minValue counts as not supplied, so a range that starts at 0 is rejected.
		if (minValue == 0) {
			throw new RuntimeException(a.getPositionDescription() + ": You must supply a minValue attribute.");
		}
		if (maxValue == 0) {
			throw new RuntimeException(a.getPositionDescription() + ": You must supply a maxValue attribute.");
		}
		if (minValue > maxValue) {
			throw new RuntimeException(a.getPositionDescription() + ": The minValue attribute must be smaller than the maxValue attribute.");
		}
		if (duration == 0) {
			throw new RuntimeException(a.getPositionDescription() + ": You must supply a duration attribute.");
		}
		if (viewWidth == 0 || viewWidth == -1 || viewWidth == -2) {
			throw new RuntimeException(a.getPositionDescription() + ": You must supply a width attribute.");
		}
		if (viewHeight == 0 || viewHeight == -1 || viewHeight == -2) {
			throw new RuntimeException(a.getPositionDescription() + ": You must supply a height attribute.");
		}
		a.recycle();
	}

	public final void setValue(double value) {
		// Moves only the right thumb, rounding half up, e.g. value 6 with min 1, max 11 and
		// trackWidth 1020 gives 0.5 * 1020 = 510.
		rightX = new BigDecimal((value - minValue) / (maxValue - minValue) * trackWidth).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		invalidate();
		this.value = value;
	}

	public final void setDuration(float duration) {
		// A full-width argument loses a whole thumb and anything else loses half a thumb (integer
		// halving, so a 61 px thumb removes 30).
		if (duration == viewWidth) {
			this.duration = duration - thumbWidth;
		} else {
			this.duration = duration - thumbWidth / 2;
		}
	}

	public final void setRangeListener(RangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		centerY = viewHeight >> 1;
		halfThumbHeight = thumbHeight >> 1;

		// 背景
		backgroundDrawable.setBounds(0, 0, viewWidth, viewHeight - 15);
		backgroundDrawable.draw(canvas);

		// 左滑块
		leftThumbDrawable.setBounds(leftX, centerY - halfThumbHeight, leftX + thumbWidth, centerY + halfThumbHeight);
		leftThumbDrawable.draw(canvas);

		// 进度条
		progressDrawable.setBounds(leftX + thumbWidth, 0, rightX + 3, viewHeight - 15);
		// The strip runs from the left thumb's right edge to 3 px past rightX, so it ends under
		// the right thumb.
		progressDrawable.draw(canvas);

		// 右滑块
		rightThumbDrawable.setBounds(rightX, centerY - halfThumbHeight, rightX + thumbWidth, centerY + halfThumbHeight);
		rightThumbDrawable.draw(canvas);

		// Fires on every draw, including redraws the user did not cause; e.g. leftX 204 with min
		// 1, max 11 and trackWidth 1020 reports 3.0.
		if (listener != null) {
			// 四舍五入保留三位小数
			double leftValue = new BigDecimal((leftX * (maxValue - minValue) / trackWidth) + minValue)
					.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
			double rightValue = new BigDecimal((rightX * (maxValue - minValue) / trackWidth) + minValue)
					.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
			listener.onRangeChanged(leftValue, rightValue);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always takes the width and height fixed in the
		// constructor.
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("info", "mDuration=" + duration);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int top = centerY - halfThumbHeight;
			int bottom = centerY + halfThumbHeight;
			// Every hit test requires y inside the thumb band; the left thumb is tested first, so
			// it wins where the two thumbs overlap.
			if (event.getY() >= top && event.getY() <= bottom && event.getX() >= leftX && event.getX() <= leftX + thumbWidth) {
				pressedThumb = 1; // 左滑块
			} else if (event.getY() >= top && event.getY() <= bottom && event.getX() >= rightX && event.getX() <= rightX + thumbWidth) {
				pressedThumb = 2; // 右滑块
			} else if (event.getY() >= top && event.getY() <= bottom && ((event.getX() >= 0 && event.getX() < leftX)
					|| (event.getX() > leftX + thumbWidth && event.getX() <= (leftX + thumbWidth + rightX) / 2.0))) {
				// The midpoint splits the gap, e.g. leftX 0, thumb 60, rightX 300 gives 180, so x
				// 120 selects 3 and x 250 selects 4.
				pressedThumb = 3; // 靠近左滑块
			} else if (event.getY() >= top && event.getY() <= bottom
					&& ((event.getX() > (leftX + thumbWidth + rightX) / 2.0 && event.getX() < rightX)
							|| (event.getX() > rightX + thumbWidth && event.getX() <= viewWidth))) {
				pressedThumb = 4; // 靠近右滑块
			} else if (event.getX() >= 0 && event.getX() <= viewWidth && event.getY() >= top && event.getY() <= bottom) {
				pressedThumb = 0;
			} else {
				pressedThumb = 5; // 其他
			}

			// Codes 3 and 4 only light the nearer thumb, because the move branch acts on 1 and 2
			// alone.
			if (pressedThumb == 1) {
				leftThumbDrawable.setState(pressedState);
			} else if (pressedThumb == 2) {
				rightThumbDrawable.setState(pressedState);
			} else if (pressedThumb == 3) {
				leftThumbDrawable.setState(pressedState);
			} else if (pressedThumb == 4) {
				rightThumbDrawable.setState(pressedState);
			}

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (pressedThumb == 1) {
				// Near the start the left thumb pins to 0 and the right thumb is pulled in to at
				// most 3.3 gaps, e.g. 204 * 3.3 = 673 px.
				if (event.getX() < 0 || event.getX() <= thumbWidth) {
					leftX = 0;
					if (rightX - leftX >= duration * 3.3) {
						rightX = (int) (leftX + duration * 3.3);
					}
				} else if (event.getX() > viewWidth - thumbWidth - duration) {
					leftX = (int) (trackWidth - duration);
					rightX = (int) (leftX + duration);
				} else {
					// Centres the thumb under the finger, then pushes the right thumb out to keep
					// at least one gap (but never past trackWidth) or pulls it in to at most 3.3
					// gaps.
					leftX = new BigDecimal(event.getX() - (((double) thumbWidth) / 2)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
					if (rightX - leftX <= duration) {
						rightX = (int) (leftX + duration > trackWidth ? trackWidth : leftX + duration);
					}
					if (rightX - leftX >= duration * 3.3) {
						rightX = (int) (leftX + duration * 3.3);
					}
				}
			} else if (pressedThumb == 2) {
				// Dragging right into the first gap resets the pair to left 0 and right at one
				// gap.
				if (event.getX() < thumbWidth + duration) {
					rightX = (int) (duration);
					leftX = 0;
				} else if (event.getX() > viewWidth - thumbWidth) {
					rightX = trackWidth;
					if (rightX - leftX >= duration * 3.3) {
						leftX = (int) (rightX - duration * 3.3);
					}
				} else {
					rightX = new BigDecimal(event.getX() - (((double) thumbWidth) / 2)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
					if (rightX - leftX <= duration) {
						leftX = (int) (rightX - duration < 0 ? 0 : rightX - duration);
					} else if (rightX - leftX >= duration * 3.3) {
						leftX = (int) (rightX - duration * 3.3);
					}
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			leftThumbDrawable.setState(emptyState);
			rightThumbDrawable.setState(emptyState);
			pressedThumb = 0;
		}
		// Runs after every action, snapping leftX to the three-decimal value grid, e.g. 205
		// becomes 3.0098 then 3.010 then 205.
		double leftValue = new BigDecimal((leftX * (maxValue - minValue) / trackWidth) + minValue).setScale(3, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		leftX = new BigDecimal((leftValue - minValue) / (maxValue - minValue) * trackWidth).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		invalidate();
		lastValue = leftValue;
		double rightValue = new BigDecimal((rightX * (maxValue - minValue) / trackWidth) + minValue).setScale(3, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		// setValue snaps rightX the same way and triggers the redraw that notifies the listener.
		this.setValue(rightValue);
		// Consumes every event so the view keeps receiving the rest of the gesture.
		return true;
	}

}
