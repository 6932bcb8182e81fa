/*
 * Shows a dialog for choosing a login method, with a title bar and buttons that the calls made on
 * it turn on one at a time. The constructor inflates the layout and caches the title views. The
 * first show call finds the bottom bar and the later calls reuse it. Each show method makes that
 * bar visible and reveals one button: the two login buttons get a label with an icon drawn above
 * it, and the other three get a whole drawable as their background.
 */
package cn.com.prinofen.mvclip.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;

public final class LoginDialog extends Dialog {

	private TextView prinofenButton;
	private TextView mobileButton;
	/**
	 * Used only to reach resources for the button drawables.
	 */
	private Context context;
	private TextView titleView;
	private ViewGroup topBar;
	private TextView weiboButton;
	private TextView fourthButton;
	private TextView qqButton;
	private ViewGroup bottomBar;
	
	public LoginDialog(Context context) {
		super(context, R.style.WinDialog);
		setContentView(R.layout.ui_login_dialog);
		titleView = (TextView)findViewById(R.id.dialog_title);
		topBar = (ViewGroup)findViewById(R.id.dialog_topbar);
		this.context = context;
	}
	
	/**
	 * Shows button4 with the caller's drawable resource as its full background. Unlike the two
	 * login buttons, the listener is set even when it is null, which removes any earlier one.
	 */
	public void showFourthButton(int resId, View.OnClickListener listener){
		// Whichever show method runs first looks up the bar and caches it for the others.
		if (bottomBar == null) 
			bottomBar = (ViewGroup)findViewById(R.id.dialog_bottombar);
		bottomBar.setVisibility(View.VISIBLE);
		fourthButton = (TextView)findViewById(R.id.button4);
		fourthButton.setVisibility(View.VISIBLE);
		Drawable drawable = context.getResources().getDrawable(resId);
		fourthButton.setBackground(drawable);
		fourthButton.setOnClickListener(listener);

	}
	
	/**
	 * Shows button1 with the fixed login label and its icon above the text. A null listener leaves
	 * any earlier listener in place.
	 */
	public void showPrinofenButton(View.OnClickListener listener){
		if (bottomBar == null) 
			bottomBar = (ViewGroup)findViewById(R.id.dialog_bottombar);
		bottomBar.setVisibility(View.VISIBLE);
		prinofenButton = (TextView)findViewById(android.R.id.button1);
		prinofenButton.setText(R.string.choose_login_methods_prinofen);
		prinofenButton.setVisibility(View.VISIBLE);
		Drawable drawable = context.getResources().getDrawable(R.drawable.btn_send_prinofen_normal);
		prinofenButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		if (listener != null) {
			prinofenButton.setOnClickListener(listener);
		}
	}
	
	/**
	 * Works like showPrinofenButton, but on button2 with the mobile label and icon.
	 */
	public void showMobileButton(View.OnClickListener listener){
		if (bottomBar == null) 
			bottomBar = (ViewGroup)findViewById(R.id.dialog_bottombar);
		bottomBar.setVisibility(View.VISIBLE);
		mobileButton = (TextView)findViewById(android.R.id.button2);
		mobileButton.setText(R.string.choose_login_methods_mobile);
		mobileButton.setVisibility(View.VISIBLE);
		Drawable drawable = context.getResources().getDrawable(R.drawable.btn_mobile_normal);
		mobileButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		if (listener != null) {
			mobileButton.setOnClickListener(listener);
		}
	}
	
	/**
	 * Works like showFourthButton, but on button3 with a fixed drawable. Here too a null listener
	 * replaces the earlier one.
	 */
	public void showWeiboButton(View.OnClickListener listener){
		if (bottomBar == null) 
			bottomBar = (ViewGroup)findViewById(R.id.dialog_bottombar);
		bottomBar.setVisibility(View.VISIBLE);
		weiboButton = (TextView)findViewById(R.id.button3);
		weiboButton.setVisibility(View.VISIBLE);
		Drawable drawable = context.getResources().getDrawable(R.drawable.share_weibo_normal);
		weiboButton.setBackground(drawable);
		weiboButton.setOnClickListener(listener);
	}
	
	/**
	 * Works like showWeiboButton, but on button5.
	 */
	public void showQqButton(View.OnClickListener listener){
		if (bottomBar == null) 
			bottomBar = (ViewGroup)findViewById(R.id.dialog_bottombar);
		bottomBar.setVisibility(View.VISIBLE);
		qqButton = (TextView)findViewById(R.id.button5);
		qqButton.setVisibility(View.VISIBLE);
		Drawable drawable = context.getResources().getDrawable(R.drawable.share_to_qq);
		qqButton.setBackground(drawable);
		qqButton.setOnClickListener(listener);
	}
	
	/**
	 * 设置弹窗标题
	 */
	@Override
	public void setTitle(CharSequence title) {
		// The title bar appears only once a title is set. Until then it keeps whatever visibility
		// the layout gives it.
		topBar.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}
}
