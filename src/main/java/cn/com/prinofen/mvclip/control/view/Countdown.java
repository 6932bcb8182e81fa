package cn.com.prinofen.mvclip.control.view;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.TextView;

/**
 * Counts down 3, 2, 1 in a text view, one number a second, each played with the animation, then
 * hides the text and tells the finish listener.
 */
public class Countdown {
	private static final int SECONDS = 3;

	public interface OnFinishListener {
		void onFinished();
	}

	private final TextView textView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AnimationSet animation;
	private OnFinishListener finishListener;
	private int remaining;
	private boolean finished = true;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (remaining == 0) {
				// Finished before the listener runs, so it sees no countdown in progress.
				reset();
				if (finishListener != null) {
					finishListener.onFinished();
				}
				return;
			}
			textView.setText(String.valueOf(remaining));
			if (animation != null) {
				textView.startAnimation(animation);
			}
			remaining--;
			handler.postDelayed(this, 1000);
		}
	};

	public Countdown(TextView textView) {
		this.textView = textView;
	}

	/**
	 * Each number plays the animation over its second.
	 */
	public void setAnimation(AnimationSet animation) {
		this.animation = animation;
		animation.setDuration(1000);
	}

	public void setFinishListener(OnFinishListener listener) {
		finishListener = listener;
	}

	public void start() {
		handler.removeCallbacks(tick);
		finished = false;
		remaining = SECONDS;
		textView.setVisibility(View.VISIBLE);
		tick.run();
	}

	/**
	 * Stops a running countdown without telling the listener.
	 */
	public void cancel() {
		reset();
	}

	public void reset() {
		handler.removeCallbacks(tick);
		finished = true;
		textView.clearAnimation();
		textView.setVisibility(View.GONE);
	}

	public boolean isFinished() {
		return finished;
	}
}
