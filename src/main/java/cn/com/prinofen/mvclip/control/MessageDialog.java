/*
 * Shows a message dialog whose title, content text and two buttons are switched on one at a time
 * by its setters before it is shown. Setting a title swaps the content-top area for the title bar.
 * Content text can come from a resource id or a char sequence. Each button setter shows the shared
 * bottom bar and then its own button. A resource id of 0, a null string or a null listener leaves
 * the current label or listener as it is, so a setter can be called again to change just one part.
 */
package cn.com.prinofen.mvclip.control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;

/**
 * 提示对话框
 * 
 */
public final class MessageDialog extends Dialog {

	private TextView positiveButton;
	private TextView contentText;
	private TextView negativeButton;
	private TextView titleView;
	private ViewGroup topBar;
	private ViewGroup bottomBar;
	private ViewGroup contentTop;
	private View topLine;
	
	public MessageDialog(Context context) {
		super(context, R.style.WinDialog);
		setContentView(R.layout.ui_dialog);
		titleView = (TextView)findViewById(R.id.dialog_title);
		topBar = (ViewGroup)findViewById(R.id.dialog_topbar);
		contentTop = (ViewGroup)findViewById(R.id.dialog_content_top);
	}
	
	 /**
	  * GONE removes the divider from layout, so its space collapses instead of staying blank.
	  */
	 public void hideTopLine(){
		 topLine = findViewById(R.id.ui_dialog_top_line);
		 topLine.setVisibility(View.GONE);
	 }
	/**
	 * 设置弹窗内容
	 */
	public void setContentText(int resId) {
		contentText = (TextView)findViewById(R.id.dialog_content_txt);
		contentText.setVisibility(View.VISIBLE);
		contentText.setText(resId);
	}

	/**
	 * 设置正按钮监听
	 */
	public void setPositiveButton(int resId, View.OnClickListener listener) {
		// The first button setter to run finds the bottom bar and caches it for the other setters.
		if (bottomBar == null) 
			bottomBar = (ViewGroup)findViewById(R.id.dialog_bottombar);
		bottomBar.setVisibility(View.VISIBLE);
		positiveButton = (TextView)findViewById(android.R.id.button1);
		// Id 0 means no resource, so the label the button already shows is kept. For example,
		// setPositiveButton(0, l) only attaches l.
		if (resId != 0){
			positiveButton.setText(resId);
		}
		positiveButton.setVisibility(View.VISIBLE);
		if (listener != null) {
			positiveButton.setOnClickListener(listener);
		}
	}
	
	/**
	 * 设置弹窗内容
	 */
	public void setContentText(CharSequence text) {
		contentText = (TextView)findViewById(R.id.dialog_content_txt);
		contentText.setVisibility(View.VISIBLE);
		contentText.setText(text);
	}

	/**
	 * 设置正按钮监听
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		if (bottomBar == null) 
			bottomBar = (ViewGroup)findViewById(R.id.dialog_bottombar);
		bottomBar.setVisibility(View.VISIBLE);
		positiveButton = (TextView)findViewById(android.R.id.button1);
		// A null label keeps what the button already shows, including a label set by an earlier
		// call.
		if (text != null){
			positiveButton.setText(text);
		}
		positiveButton.setVisibility(View.VISIBLE);
		if (listener != null) {
			positiveButton.setOnClickListener(listener);
		}
	}

	/**
	 * 设置负按钮监听
	 */
	public void setNegativeButton(int resId, View.OnClickListener listener) {
		if (bottomBar == null) 
			bottomBar = (ViewGroup)findViewById(R.id.dialog_bottombar);
		bottomBar.setVisibility(View.VISIBLE);
		negativeButton = (TextView)findViewById(android.R.id.button2);
		// Follows the same rules as the positive button, but on button2.
		if (resId != 0){
			negativeButton.setText(resId);
		}
		negativeButton.setVisibility(View.VISIBLE);
		if (listener != null) {
			negativeButton.setOnClickListener(listener);
		}
	}

	/**
	 * 设置负按钮监听
	 */
	public void setNegativeButton(String text, View.OnClickListener listener) {
		if (bottomBar == null) 
			bottomBar = (ViewGroup)findViewById(R.id.dialog_bottombar);
		bottomBar.setVisibility(View.VISIBLE);
		negativeButton = (TextView)findViewById(android.R.id.button2);
		if (text != null){
			negativeButton.setText(text);
		}
		negativeButton.setVisibility(View.VISIBLE);
		if (listener != null) {
			negativeButton.setOnClickListener(listener);
		}
	}

	/**
	 * 设置弹窗标题
	 */
	@Override
	public void setTitle(CharSequence title) {
		topBar.setVisibility(View.VISIBLE);
		// The title and the content-top block are alternatives: setting a title hides that block,
		// and nothing in this class shows it again.
		contentTop.setVisibility(View.GONE);
		titleView.setText(title);
	}
}
