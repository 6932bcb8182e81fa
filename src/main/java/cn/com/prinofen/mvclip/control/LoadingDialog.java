/*
 * Modal loading indicator that spins an image with a linear rotation and can show a message from a
 * string resource. The rotation is loaded in the constructor and started from a task posted after
 * show().
 */
package cn.com.prinofen.mvclip.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;

public final class LoadingDialog extends Dialog {
	
	private AnimationDrawable animationDrawable;
	private Context context;
	private TextView message;
	private ImageView loadingImage;
	private Animation rotateAnimation;
	
	public LoadingDialog(Context context) {
		super(context, R.style.WinDialog);
		setContentView(R.layout.dialog_loading);
		this.context = context;
		// Looks the message up by the platform's android.R.id.message id, not an app id.
		message = (TextView) findViewById(android.R.id.message);
		loadingImage = (ImageView) findViewById(R.id.loading_image);
		rotateAnimation = AnimationUtils.loadAnimation(this.context, R.anim.loading);
		rotateAnimation.setInterpolator(new LinearInterpolator());
	}
	
	public void setMessage(int id) {
		if (message != null) {
			message.setText(id);
			message.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * One flag sets both cancel on outside touch and cancel by the back key.
	 */
	public void setCancelableOnTouch(boolean lv) {
		setCanceledOnTouchOutside(lv);
		setCancelable(lv);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	/**
	 * Down events return false without reaching Dialog's default touch handling; every other
	 * action goes to it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return false;
		} else {
			return super.onTouchEvent(event);
		}

	}

	@Override
	public void show() {
		super.show();
		// Posting through the message view starts the rotation on a later pass of the UI thread,
		// after show() has returned.
		message.post(new Runnable(){
			@Override
			public void run() {
				loadingImage.startAnimation(rotateAnimation);
			}
		});
	}
}
