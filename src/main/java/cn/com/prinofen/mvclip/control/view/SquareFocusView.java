/*
 * Camera-preview overlay that measures as a square as wide as its parent allows, and stacks a grid
 * image, a focus frame and, while the "showNotice" preference is unset or true, a save hint pinned
 * right and a guide bar pinned to the bottom. The owner drives it from outside: setFocusRect
 * places and pulses the focus frame, setGridVisible toggles the grid, showSaveNotice bounces the
 * save hint and setGuideStep swaps the guide text. The preference is read only in the constructor,
 * so after hideNotice stores false, later instances build no notice views. Every notice method
 * checks for null, so on those instances the notice methods do nothing.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class SquareFocusView extends RelativeLayout {
	/**
	 * Shared by all instances and overwritten by each constructor with the px_to_dip_100 dimension
	 * in pixels, so 120 holds only until the first instance is built.
	 */
	public static int squareSize = 120;

	/**
	 * Each stage maps in setGuideStep to its own guide string, notice1 to notice3.
	 */
	public enum GuideStep {
		STEP1, STEP2, STEP3;
	}

	private ImageView focusView;
	private TextView saveNoticeView;
	private TextView guideNoticeView;
	private ImageView gridView;
	private boolean focusShown = false;
	private boolean gridVisible = false;
	/**
	 * Starts at STEP1 to match the notice1 text set in the constructor; it only changes when
	 * guideNoticeView exists.
	 */
	private GuideStep guideStep = GuideStep.STEP1;

	public SquareFocusView(Context context, AttributeSet attr) {
		super(context, attr);
		squareSize = this.getResources().getDimensionPixelSize(
				R.dimen.px_to_dip_100);
		focusShown = false;

		// Children draw in the order they are added, so the grid added first stays beneath the
		// focus frame and the notices.
		gridView = new ImageView(context);
		gridView.setVisibility(View.GONE);
		gridView.setBackgroundResource(R.drawable.video_grid);
		gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(gridView);

		focusView = new ImageView(context);
		focusView.setVisibility(View.GONE);
		focusView.setBackgroundResource(R.drawable.image_focus);
		// Added without layout params, so RelativeLayout supplies default wrap-content params;
		// setFocusRect later overwrites their size and margins.
		addView(focusView);

		// With notices disabled, saveNoticeView and guideNoticeView stay null.
		boolean show = shouldShowNotice(context);
		if (show) {
			// Transparent container, only as wide as its content and as tall as the parent, pinned
			// to the right edge to hold the save hint.
			RelativeLayout questDescription = new RelativeLayout(context);
			questDescription.setBackgroundColor(Color.TRANSPARENT);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params.addRule(ALIGN_PARENT_RIGHT);
			questDescription.setLayoutParams(params);

			saveNoticeView = new TextView(context);
			saveNoticeView.setVisibility(View.GONE);
			saveNoticeView.setTextColor(0xffffffff);
			saveNoticeView.setGravity(Gravity.CENTER);
			saveNoticeView
					.setBackgroundResource(R.drawable.video_record_notice_save_bg);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(ALIGN_PARENT_RIGHT);
			saveNoticeView.setLayoutParams(params);
			// Two strings are joined by an HTML line break and parsed by Html.fromHtml, so the
			// hint shows on two lines.
			StringBuffer notice = new StringBuffer(context.getString(R.string.video_record_guide_save)).append("<br>").append(context.getString(R.string.video_record_guide_save1));
			saveNoticeView.setText(Html.fromHtml(notice.toString()));
			questDescription.addView(saveNoticeView);

			addView(questDescription);

			guideNoticeView = new TextView(context);
			guideNoticeView.setVisibility(View.GONE);
			guideNoticeView.setTextColor(0xffffffff);
			guideNoticeView.setBackgroundColor(context.getResources().getColor(R.color.video_record_guide_notice));
			guideNoticeView.setGravity(Gravity.CENTER);
			params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(ALIGN_PARENT_BOTTOM);
			guideNoticeView.setLayoutParams(params);
			// Padding is in raw pixels, not dp, so it looks thinner on dense screens.
			guideNoticeView.setPadding(0, 25, 0, 25);
			guideNoticeView.setText(R.string.video_record_guide_notice1);
			addView(guideNoticeView);
		}
	}

	/**
	 * Defaults to true, so the notices show until hideNotice has been called once.
	 */
	public static final boolean shouldShowNotice(Context context) {
		// A view built before hideNotice was called keeps its notices, because this value is read
		// only at construction.
		return VideoRecordUtil.getPreferences(context).getBoolean(
				"showNotice", true);
	}

	public static final void hideNotice(Context context) {
		// commit writes synchronously and affects only views constructed afterwards; visible
		// notices must still be hidden with hideSaveNotice or hideGuide.
		VideoRecordUtil.getPreferences(context).edit()
				.putBoolean("showNotice", false).commit();
	}

	public final void showSaveNotice(int previewWidth) {
		// Runs only while the hint is GONE, so repeated calls while it shows do not stack
		// animations.
		if (saveNoticeView != null
				&& saveNoticeView.getVisibility() == View.GONE) {
			// The right margin pushes the hint left from the right edge; for example, previewWidth
			// 300 gives rightMargin 260.
			int left = previewWidth - 40;
			RelativeLayout.LayoutParams params = (LayoutParams) saveNoticeView
					.getLayoutParams();
			params.rightMargin = left;
			saveNoticeView.setLayoutParams(params);
			saveNoticeView.setVisibility(View.VISIBLE);
			float endTranslation = 0;
			float startTranslation = endTranslation + 20;
			int duration = 500;
			int repeatCount = 4;
			// Keyframes move translationY 0 to 20 to 0 px; with repeatCount 4 this plays five
			// times at 500 ms each, about 2.5 s in all, and ends back at 0.
			float[] startValues = { endTranslation, startTranslation,endTranslation };
			ObjectAnimator alpha = ObjectAnimator.ofFloat(saveNoticeView,
					"translationY", startValues);

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
			long startDelay = 0;
			animatorSet.setStartDelay(startDelay);

			alpha.setDuration(duration);
			alpha.setRepeatCount(repeatCount);

			animatorSet.playTogether(alpha);

			animatorSet.start();
		}
	}

	/**
	 * Has no effect when notices are disabled. It also makes the guide bar visible again even
	 * after hideGuide.
	 */
	public final void setGuideStep(GuideStep step) {
		if (guideNoticeView != null) {
			guideNoticeView.setVisibility(View.VISIBLE);
			// guideStep changes only here, so getGuideStep reports the last step actually
			// displayed.
			switch (step) {
			case STEP1:
				guideStep = GuideStep.STEP1;
				guideNoticeView.setText(R.string.video_record_guide_notice1);
				break;
			case STEP2:
				guideStep = GuideStep.STEP2;
				guideNoticeView.setText(R.string.video_record_guide_notice2);
				break;
			case STEP3:
				guideStep = GuideStep.STEP3;
				guideNoticeView.setText(R.string.video_record_guide_notice3);
				break;
			}
		}
	}

	public final void setGridVisible(boolean visible) {
		gridVisible = visible;
		gridView.setVisibility(gridVisible ? View.VISIBLE : View.GONE);
	}

	public final void setFocusRect(boolean focus, Rect rect) {
		// Stores focus in focusShown and branches on it; when focus is false, rect is not read.
		if ((focusShown = focus)) {
			RelativeLayout.LayoutParams params = (LayoutParams) focusView
					.getLayoutParams();
			// rect is in this view's coordinates; Rect(100, 200, 220, 320) gives a 120 x 120 frame
			// with its top-left corner at (100, 200).
			params.leftMargin = rect.left;
			params.topMargin = rect.top;
			params.width = (rect.right - rect.left);
			params.height = (rect.bottom - rect.top);
			focusView.setLayoutParams(params);
			focusView.setVisibility(View.VISIBLE);

			// Explicit start values restart the scale at 1 on every call, then shrink it once to
			// 0.85 over 600 ms around the default center pivot, leaving it at 0.85.
			float[] startValues = { 1F, 0.85F };
			int duration = 600;
			int repeatCount = 0;
			int startDelay = 0;
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(focusView, "scaleY", startValues);
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(focusView, "scaleX", startValues);
			
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
			animatorSet.setStartDelay(startDelay);
			
			scaleY.setDuration(duration);
			scaleX.setDuration(duration);
			scaleY.setRepeatCount(repeatCount);
			scaleX.setRepeatCount(repeatCount);
			
			animatorSet.playTogether(scaleY, scaleX);
			
			animatorSet.start();
		} else {
			focusView.setVisibility(View.GONE);
			focusView.clearAnimation();
		}
	}

	public final boolean isGridVisible() {
		return gridVisible;
	}

	public final void hideSaveNotice() {
		if (saveNoticeView != null) {
			saveNoticeView.setVisibility(View.GONE);
			saveNoticeView.clearAnimation();
		}
	}

	public final void hideGuide() {
		if (guideNoticeView != null) {
			guideNoticeView.setVisibility(View.GONE);
		}
	}

	public final GuideStep getGuideStep() {
		return guideStep;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec as the height spec makes RelativeLayout measure itself and its
		// children as a square; a width of 720 gives 720 x 720.
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, width);
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
