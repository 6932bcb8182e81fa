/*
 * Animated half-ring gauge that shows a count of completed days against a maximum. setProgress
 * stores the values, computes a target angle on a 0 to 180 degree arc and starts a Handler loop;
 * handleMessage steps the angle every 25 ms and places a marker bitmap at the current point of the
 * arc. onLayout derives the radius, center, arc bounds, text sizes and text positions from the
 * view size. onDraw then paints the gray track, the progress arc, the end labels, the centered
 * text line and the markers from those fields.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.com.prinofen.mvclip.R;

public class CrescentView extends View implements Handler.Callback
{
    private int viewHeight;

    private int viewWidth;

    private int centerX;

    private int centerY;

    private int radius;

    /**
     * Default of 100 until setProgress supplies a maximum.
     */
    private int maxValue = 100;

    private int currentValue;

    private int startValue;

    /**
     * Swept angle in degrees, 0 at the left end of the arc and 180 at the right end.
     */
    private int currentAngle;

    private int targetAngle;

    private int angleStep;

    /**
     * Top-left corner of the moving marker bitmap.
     */
    private int thumbX;

    private int thumbY;

    private Paint progressPaint;

    private Paint textPaint;

    private int textSize;

    private final double radiansPerDegree = Math.PI / 180;

    private int trackColor;

    private Handler handler;

    private boolean showProgress;

    /**
     * Set when the value changes so the next onLayout remeasures the text even if the size is
     * unchanged.
     */
    private boolean layoutPending;

    private int textLeftX;

    private int valueX;

    private int textRightX;

    private int textBaseY;

    private Paint labelPaint;

    private Paint valuePaint;

    private RectF arcRect;

    private Bitmap progressMidBitmap;

    private Bitmap progressEndBitmap;

    private int midHalfWidth;

    private int endHalfWidth;

    private float progressFactor = 0.15f;

    public CrescentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        handler = new Handler(this);
        progressMidBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.progress_bar_red_mid);
        progressEndBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.progress_bar_gray_end);

        midHalfWidth = progressMidBitmap.getWidth() / 2;
        endHalfWidth = progressEndBitmap.getWidth() / 2;

        textSize = context.getResources().getDimensionPixelSize(R.dimen.px_to_dip_22);
        progressPaint = new Paint();
        progressPaint.setColor(Color.BLUE);
        progressPaint.setStyle(Style.STROKE);
        progressPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.px_to_dip_6));
        progressPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(0x88ffffff);
        textPaint.setStyle(Style.STROKE);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Align.CENTER);

        labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setStyle(Style.STROKE);
        labelPaint.setTextAlign(Align.LEFT);

        valuePaint = new Paint();
        valuePaint.setColor(context.getResources().getColor(R.color.main_orange_color));
        valuePaint.setStyle(Style.STROKE);
        valuePaint.setTextAlign(Align.LEFT);

        arcRect = new RectF();
        trackColor = context.getResources().getColor(R.color.project_detial_rect_color);
    }

    public final void setProgress(int value, int maxValue)
    {
        // A value of 0 or the same value keeps the stored text and skips the relayout, but the arc
        // animation still restarts.
        if (currentValue != value && value != 0)
        {
            this.currentValue = value;
            layoutPending = true;
            requestLayout();
        }

        this.maxValue = maxValue;
        currentAngle = 0;
        // E.g. value 30 of max 100 gives 54 degrees and a step of 54 / 20 = 2, so the arc fills in
        // 27 ticks; values above the max are clamped to 180.
        targetAngle = (int) ((float) value / maxValue * 180);

        if (targetAngle > 180)
            targetAngle = 180;
        angleStep = targetAngle / 20;

        // Targets under 20 degrees would give a step of 0 and never advance, so the step is at
        // least 1.
        if (angleStep == 0)
            angleStep = 1;

        showProgress = true;

        postInvalidate();

        // Removing any queued tick first keeps only one animation loop running.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Marker positions follow x = centerX - r·cos(a) and y = centerY - r·sin(a) with +0.5
        // rounding, shifted by half the bitmap width on both axes; the second branch reaches the
        // same point through 180 - a.
        if (currentAngle < targetAngle)
        {
            currentAngle += angleStep;

            if (currentAngle > targetAngle)
                currentAngle = targetAngle;

            if (currentAngle < 90)
            {
                thumbY = centerY - (int) (radius * Math.sin(currentAngle * radiansPerDegree) + 0.5) - midHalfWidth;
                thumbX = centerX - (int) (radius * Math.cos(currentAngle * radiansPerDegree) + 0.5) - midHalfWidth;
            }
            else
            {
                thumbY = centerY - (int) (radius * Math.sin((180 - currentAngle) * radiansPerDegree) + 0.5) - midHalfWidth;
                thumbX = centerX + (int) (radius * Math.cos((180 - currentAngle) * radiansPerDegree) + 0.5) - midHalfWidth;
            }

            // Reschedules itself every 25 ms until the target is reached; the final tick sets the
            // exact target.
            handler.sendEmptyMessageDelayed(0, 25);
        }
        else
        {
            currentAngle = targetAngle;

            if (currentAngle < 90)
            {
                thumbY = centerY - (int) (radius * Math.sin(currentAngle * radiansPerDegree) + 0.5) - midHalfWidth;
                thumbX = centerX - (int) (radius * Math.cos(currentAngle * radiansPerDegree) + 0.5) - midHalfWidth;
            }
            else
            {
                thumbY = centerY - (int) (radius * Math.sin((180 - currentAngle) * radiansPerDegree) + 0.5) - midHalfWidth;
                thumbX = centerX + (int) (radius * Math.cos((180 - currentAngle) * radiansPerDegree) + 0.5) - midHalfWidth;
            }
        }

        invalidate();
        // Returning false lets the Handler's own handleMessage run, which does nothing for a plain
        // Handler.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The shared paint is reset to gray on each draw because the progress branch leaves it in
        // the track color.
        progressPaint.setColor(Color.GRAY);
        // A start of -180 with a sweep of 180 traces the upper half of the circle from left to
        // right.
        canvas.drawArc(arcRect, -180, 180, false, progressPaint);
        canvas.drawBitmap(progressEndBitmap, centerX + radius - endHalfWidth, centerY - endHalfWidth, progressPaint);

        if (showProgress)
        {
            progressPaint.setColor(trackColor);
            canvas.drawArc(arcRect, -180, currentAngle, false, progressPaint);
            textPaint.setTextAlign(Align.RIGHT);
            canvas.drawText("" + startValue, centerX - radius - 30, centerY + textSize / 4, textPaint);
            textPaint.setTextAlign(Align.LEFT);

            // Maxima above 365 show the word for unlimited instead of a number.
            if (maxValue > 365)
            {
                canvas.drawText("无限", centerX + radius + 30, centerY + textSize / 4, textPaint);
            }
            else
            {
                canvas.drawText("" + maxValue, centerX + radius + 30, centerY + textSize / 4, textPaint);
            }

            labelPaint.setTextAlign(Align.LEFT);
            // The label, the value in the orange paint and the day unit form one centered line;
            // the value sits 5 pixels lower.
            canvas.drawText("已完成 ", textLeftX, textBaseY, labelPaint);
            canvas.drawText("" + currentValue, valueX, textBaseY + 5, valuePaint);
            canvas.drawText(" 天", textRightX, textBaseY, labelPaint);

            canvas.drawBitmap(progressMidBitmap, thumbX, thumbY, progressPaint);
        }

        // Drawn last so the start marker sits above both arcs.
        canvas.drawBitmap(progressMidBitmap, centerX - radius - midHalfWidth, centerY - midHalfWidth, progressPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        if (changed || layoutPending)
        {
            layoutPending = false;
            viewHeight = getHeight();
            viewWidth = getWidth();

            // When height over width is above 5/9, the radius comes from the width. A 900 x 600
            // view gives radius 300, centerX 450 and centerY 300 + 300 / 4 = 375; a 900 x 400 view
            // gives radius 240 and centerY 240 + 160 / 4 = 280.
            if (viewHeight * 9 > viewWidth * 5)
            {
                radius = viewWidth / 3;
                centerX = viewWidth / 2;
                centerY = radius + (viewHeight - radius) / 4;
            }
            else
            {
                radius = 6 * viewHeight / 10;
                centerX = viewWidth / 2;
                centerY = radius + (viewHeight - radius) / 4;
            }

            arcRect.left = centerX - radius;
            arcRect.top = centerY - radius;
            arcRect.right = centerX + radius;
            arcRect.bottom = centerY + radius;

            // thumbY 0 means the thumb has not been placed yet. Otherwise its position is recomputed
            // for the new radius.
            if (thumbY != 0)
            {
                if (currentAngle < 90)
                {
                    thumbY = centerY - (int) (radius * Math.sin(currentAngle * radiansPerDegree)) - midHalfWidth;
                    thumbX = centerX - (int) (radius * Math.cos(currentAngle * radiansPerDegree)) - midHalfWidth;
                }
                else
                {
                    thumbY = centerY - (int) (radius * Math.sin((180 - currentAngle) * radiansPerDegree)) - midHalfWidth;
                    thumbX = centerX + (int) (radius * Math.cos((180 - currentAngle) * radiansPerDegree)) - midHalfWidth;
                }
            }

            // With radius 300 the diameter is 522, giving a label size of 49 and a value size of
            // 104.
            float diameter = radius * 0.87f * 2;
            int textSizeLabel = (int) (diameter / 4 * 0.38);
            labelPaint.setTextSize(textSizeLabel);

            int textSizeValue = (int) (diameter / 4 * 0.8);
            valuePaint.setTextSize(textSizeValue);

            float labelWidth = labelPaint.measureText("已完成 ");
            float valueWidth = valuePaint.measureText("" + currentValue);
            float labelEndWidth = labelPaint.measureText(" 天");
            float firstLabelStartX = labelWidth + valueWidth + labelEndWidth;

            // The three pieces are laid end to end and centered on centerX.
            textLeftX = centerX - (int) (firstLabelStartX / 2);
            valueX = textLeftX + (int) labelWidth;
            textRightX = valueX + (int) valueWidth;
            // With centerY 375, radius 300 and label size 49 this gives 375 - 101 / 2 = 325.
            textBaseY = centerY - (radius / 2 - textSizeLabel) / 2;

            Log.e("zy", "radius=" + radius + " height=" + viewHeight + "  width=" + viewWidth + " rectF=" + arcRect);
        }
    }
}
