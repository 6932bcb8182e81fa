/*
 * Full-screen-style progress dialog with a spinning image, built only through the static create()
 * factory. create() sets the layout, so the views can be looked up in onCreate when the dialog is
 * first shown. onStart starts the rotation each time the dialog appears, and onKeyDown consumes no
 * key and does not call Dialog's own handling.
 */
package cn.com.prinofen.mvclip.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;

public final class VideoProgressDialog extends Dialog {
	private boolean showWaitingMessage = false;

	private static VideoProgressDialog instance = null;
	private TextView messageView;
	private volatile boolean loading = false;

	private Animation rotateAnimation;
	private ImageView loadingImage;

	Context context;

	/**
	 * Private, so create() is the only way to build one.
	 */
	private VideoProgressDialog(Context context) {
		super(context, R.style.video_progress_dialog);
		this.context = context;
	}

	public static VideoProgressDialog create(Context context,
			boolean showWaitingMessage) {
		// Each call builds its own dialog; onCreate looks its views up through that dialog.
		VideoProgressDialog dialog = new VideoProgressDialog(context);
		// Must be set before onCreate, which runs on the first show and reads this flag.
		dialog.showWaitingMessage = showWaitingMessage;
		dialog.setContentView(R.layout.video_beautify_progress_dialog);
		dialog.getWindow().setGravity(Gravity.CENTER);
		return dialog;
	}

	/**
	 * Views and the animation are bound here, so they stay null until the dialog is first shown.
	 * With the waiting flag, the number and percent labels are emptied and the waiting string is
	 * put into the message label.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageView = (TextView) this
				.findViewById(R.id.progress_dialog_loadingmsg_num);
		loadingImage = (ImageView) this
				.findViewById(R.id.progress_dialog_loadingimage);
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);
		rotateAnimation.setInterpolator(new LinearInterpolator());

		if (showWaitingMessage) {
			messageView.setText("");
			TextView messageTextView = (TextView) this
					.findViewById(R.id.progress_dialog_loadingmsg);
			String waitingMessage = context
					.getString(R.string.progress_dialog_waitingmsg);
			messageTextView.setText(waitingMessage);
			TextView valueTextView = (TextView) this
					.findViewById(R.id.progress_dialog_loadingmsg_percent);
			valueTextView.setText("");
		}
	}

	/**
	 * Returns false for every key without calling Dialog's implementation, so the back key gets no
	 * default handling here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * onCreate has already run by the time onStart does, so loadingImage and rotateAnimation are
	 * bound; the spin restarts each time the dialog is shown again.
	 */
	protected void onStart() {
		super.onStart();
		loadingImage.startAnimation(rotateAnimation);
	}

}
