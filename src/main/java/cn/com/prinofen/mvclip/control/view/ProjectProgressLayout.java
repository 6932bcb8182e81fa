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

/**
 * Vertical layout: the inflated seek bar with its day label, then a drawn label row below it.
 */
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
    public ProjectProgressLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        this.context = paramContext;
        init(paramContext);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        labelPadding = context.getResources().getDimensionPixelSize(R.dimen.px_to_dip_18);

        View view = LayoutInflater.from(context).inflate(R.layout.view_seekbar, null);
        progressBar = (SeekBar) view.findViewById(R.id.project_progress_seekbar);
        dayLabel = (TextView) view.findViewById(R.id.project_progress_currentDay);
        // Disabled so the bar only displays progress and cannot be dragged.
        progressBar.setEnabled(false);

        progressLabel = new ProgressLabel(context);
        progressLabel.setPadding(labelPadding, 0, labelPadding, 0);
        // Kept so onDraw can move the day label through leftMargin. dayLabel must sit inside a
        // RelativeLayout.
        dayLabelParams  = (RelativeLayout.LayoutParams) dayLabel.getLayoutParams();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(view, params);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.px_to_dip_36));
        params.leftMargin = labelPadding;
        params.rightMargin = labelPadding;
        this.addView(progressLabel, params);
    }

    /**
     * Row that draws leftText at the left edge and rightText at the right edge, using the outer
     * labelPadding.
     */
    final class ProgressLabel extends TextView {

        int textSize;
        Paint strokePaint;
        Paint alignPaint;
        int progress;
        int max;

        int markerSpacing = 5;

        String leftText = "";
        String centerText = "";
        String rightText = "";

        public ProgressLabel(Context paramContext) {
            super(paramContext);
            this.textSize = paramContext.getResources().getDimensionPixelSize(R.dimen.px_to_dip_20);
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

        protected final void onDraw(Canvas paramCanvas) {
            super.onDraw(paramCanvas);
            int i = getWidth();
            // Baseline roughly centred vertically. Example: height 36, textSize 20 gives (20 - 3 +
            // 36) / 2 = 26.
            int j = (this.textSize - 3 + getHeight()) / 2;

            float f1 = (float) this.progress / this.max * i + 5.0F;
            float f2 = this.strokePaint.measureText(this.rightText);
            float f3 = this.strokePaint.measureText(this.leftText);
            float f8 =  this.strokePaint.measureText(this.centerText) / 2.0F;
            if (f1 - f8 - this.markerSpacing < f3) {
                f1 = this.markerSpacing;
            } else if (i - (f1 + f8 + this.markerSpacing) < f2) {
                f1 = this.markerSpacing;
            }
            this.strokePaint.setTextAlign(Paint.Align.LEFT);
            paramCanvas.drawText(this.leftText, 1.0F, j, this.strokePaint);
            this.strokePaint.setTextAlign(Paint.Align.RIGHT);
            // rightText is drawn only while progress is below max.
            if (this.progress < this.max) {
                paramCanvas.drawText(this.rightText, i - 1, j, this.strokePaint);
                this.alignPaint.setTextAlign(Paint.Align.CENTER);
            } else {
                this.alignPaint.setTextAlign(Paint.Align.RIGHT);
            }

            int k = dayLabel.getWidth();
            float f9 = k / 2;
            // Centres the day label over the progress point, shifted by labelPadding because this
            // row is inset. Example: width 600, progress 3/10, label 80, padding 18 gives 180 - 40
            // + 18 = 158.
            f9 = i * ((float) progress / max) - f9 + labelPadding;
            int l = ProjectProgressLayout.this.getWidth();
            // A negative position becomes half the label width, not 0. A position past the right
            // edge is pinned so the label ends at the parent's width.
            if (f9 < 0.0F) {
                f9 = k / 2;
            } else if (f9 > l - dayLabel.getWidth()) {
                f9 = (l - dayLabel.getWidth());
            }
            // The day label is moved every time this row draws.
            dayLabelParams.leftMargin = (int) f9;
            dayLabel.setLayoutParams(dayLabelParams);
            ProjectProgressLayout.this.postInvalidate();
        }

        protected final void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
            super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
        }

        protected final void onMeasure(int paramInt1, int paramInt2) {
            super.onMeasure(paramInt1, paramInt2);
        }
    }
}
