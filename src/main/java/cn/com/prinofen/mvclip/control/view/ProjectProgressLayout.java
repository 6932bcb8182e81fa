/*
 * Stacks a disabled seek bar row, inflated from a layout, above a custom label strip, and moves a
 * day label along the bar to follow progress. The inner ProgressLabel draws the left and right
 * texts with strokePaint. On each draw it also computes a left margin for dayLabel from
 * progress/max and writes it into dayLabel's RelativeLayout params, so the day label moves as a
 * side effect of the strip drawing. The shared labelPadding pads the strip, sets its margins and
 * offsets the day label by the same amount.
 */
package cn.com.prinofen.mvclip.control.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;

public class ProjectProgressLayout extends LinearLayout {

    SeekBar progressBar;
    ProgressLabel progressLabel;
    private int labelPadding;
    private Context context;
    private RelativeLayout.LayoutParams dayLabelParams;
    private TextView dayLabel;

    public ProjectProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    @SuppressLint("NewApi")
    public ProjectProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        labelPadding = context.getResources().getDimensionPixelSize(R.dimen.px_to_dip_18);

        View view = LayoutInflater.from(context).inflate(R.layout.view_seekbar, null);
        progressBar = (SeekBar) view.findViewById(R.id.project_progress_seekbar);
        dayLabel = (TextView) view.findViewById(R.id.project_progress_currentDay);
        // Disabled so the user can't drag it; progress changes only come from code.
        progressBar.setEnabled(false);

        progressLabel = new ProgressLabel(context);
        progressLabel.setPadding(labelPadding, 0, labelPadding, 0);
        // These params are kept and changed on every draw of the strip; the cast requires
        // dayLabel's parent in view_seekbar to be a RelativeLayout.
        dayLabelParams  = (RelativeLayout.LayoutParams) dayLabel.getLayoutParams();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(view, params);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.px_to_dip_36));
        // Margins plus padding inset the strip's text area by twice labelPadding on each side.
        params.leftMargin = labelPadding;
        params.rightMargin = labelPadding;
        this.addView(progressLabel, params);
    }

    final class ProgressLabel extends TextView {

        int textSize;
        Paint strokePaint;
        Paint alignPaint;
        int progress;
        int max;

        /**
         * Gap in pixels kept between the center marker and the side texts in the clamps below.
         */
        int markerSpacing = 5;

        String leftText = "";
        String centerText = "";
        String rightText = "";

        public ProgressLabel(Context context) {
            super(context);
            this.textSize = context.getResources().getDimensionPixelSize(R.dimen.px_to_dip_20);
            this.strokePaint = new Paint();
            this.strokePaint.setTextSize(this.textSize);
            this.strokePaint.setColor(-9669764);
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setAntiAlias(true);
            this.alignPaint = new Paint();
            this.alignPaint.setTextSize(this.textSize);
            this.alignPaint.setColor(-32922);
            this.alignPaint.setStyle(Paint.Style.STROKE);
            this.alignPaint.setTextAlign(Paint.Align.CENTER);
            this.alignPaint.setAntiAlias(true);
        }

        protected final void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            // Roughly centers text vertically: textSize 20, height 36 gives (17 + 36) / 2 = 26.
            int baseline = (this.textSize - 3 + getHeight()) / 2;

            // Example: progress 30, max 100, width 600 gives 30 / 100 * 600 + 5 = 185.
            float progressX = (float) this.progress / this.max * width + 5.0F;
            float rightTextWidth = this.strokePaint.measureText(this.rightText);
            float leftTextWidth = this.strokePaint.measureText(this.leftText);
            float halfCenterWidth =  this.strokePaint.measureText(this.centerText) / 2.0F;
            // If half the center text plus the gap would reach into the left or the right text,
            // progressX falls back to markerSpacing.
            if (progressX - halfCenterWidth - this.markerSpacing < leftTextWidth) {
                progressX = this.markerSpacing;
            } else if (width - (progressX + halfCenterWidth + this.markerSpacing) < rightTextWidth) {
                progressX = this.markerSpacing;
            }
            this.strokePaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(this.leftText, 1.0F, baseline, this.strokePaint);
            this.strokePaint.setTextAlign(Paint.Align.RIGHT);
            // The right text is drawn only while progress is below max; at max only the left text
            // appears.
            if (this.progress < this.max) {
                canvas.drawText(this.rightText, width - 1, baseline, this.strokePaint);
                this.alignPaint.setTextAlign(Paint.Align.CENTER);
            } else {
                this.alignPaint.setTextAlign(Paint.Align.RIGHT);
            }

            int labelWidth = dayLabel.getWidth();
            float labelLeft = labelWidth / 2;
            // Centers the label on the progress point, then shifts it by labelPadding: width 600,
            // progress 50 of 100, label width 81 gives 300 - 40 + labelPadding, because 81 / 2 is
            // integer division.
            labelLeft = width * ((float) progress / max) - labelLeft + labelPadding;
            int parentWidth = ProjectProgressLayout.this.getWidth();
            // Below 0 it is pinned at half the label width; past the parent width minus the label
            // width it sits flush right.
            if (labelLeft < 0.0F) {
                labelLeft = labelWidth / 2;
            } else if (labelLeft > parentWidth - dayLabel.getWidth()) {
                labelLeft = (parentWidth - dayLabel.getWidth());
            }
            dayLabelParams.leftMargin = (int) labelLeft;
            // setLayoutParams requests a layout, so the new margin applies on the next layout
            // pass.
            dayLabel.setLayoutParams(dayLabelParams);
            ProjectProgressLayout.this.postInvalidate();
        }

        protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }

        protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
