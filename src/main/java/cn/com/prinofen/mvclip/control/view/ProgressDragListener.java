package cn.com.prinofen.mvclip.control.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Drags the cover slider along the screen width and seeks the video to the matching time: the
 * slider's left edge over (width - slider width) is the fraction of the duration. On release the
 * slider shows the frame it stopped on.
 */
public class ProgressDragListener implements View.OnTouchListener {
	private final VideoView videoView;
	private final ImageView slider;
	private final int width;
	private final int duration;

	public ProgressDragListener(VideoView videoView, ImageView slider, int width, int duration) {
		this.videoView = videoView;
		this.slider = slider;
		this.width = width;
		this.duration = duration;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int range = width - slider.getWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int left = (int) event.getRawX() - slider.getWidth() / 2;
			left = Math.max(0, Math.min(left, range));
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) slider.getLayoutParams();
			params.leftMargin = left;
			slider.setLayoutParams(params);
			if (range > 0) {
				videoView.seekTo((int) ((long) duration * left / range));
			}
			break;
		case MotionEvent.ACTION_UP:
			slider.setImageBitmap(videoView.getBitmap(48, 48));
			break;
		}
		return true;
	}
}
