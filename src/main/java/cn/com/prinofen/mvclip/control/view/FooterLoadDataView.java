/*
 * Inflates a footer layout and switches it between a loading row with spinner and text, a
 * text-only message row, and an empty layout with icon and text. Each switch records which one is
 * showing in state. Each show method sets both this frame and the inflated child visible, because
 * hide and makeInvisible change only the child. isLoading reads state so callers can tell whether
 * a load is in progress.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;

public class FooterLoadDataView extends FrameLayout {

	private View contentView;
	private ProgressBar loadingBar;
	private TextView loadingText;
	private LinearLayout emptyLayout;
	private LinearLayout loadingLayout;
	private TextView emptyText;
	private ImageView emptyIcon;

	private Context context;

	/**
	 * Only isLoading reads this; every show method sets it last, and hide and makeInvisible reset
	 * it to 0.
	 */
	private byte state = 0;// 0无显示，1加载中，2空布局，3提示信息

	public FooterLoadDataView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public FooterLoadDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public FooterLoadDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		// Inflated with no parent, so the root element's layout_ attributes are ignored and
		// MATCH_PARENT on both axes is applied instead.
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_footer_load_data, null);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		loadingBar = (ProgressBar) contentView.findViewById(R.id.loading_bar);
		loadingLayout = (LinearLayout) contentView.findViewById(R.id.loading_layout);
		emptyLayout = (LinearLayout) contentView.findViewById(R.id.empty_layout);
		emptyText = (TextView) contentView.findViewById(R.id.empty_text);
		emptyIcon = (ImageView) contentView.findViewById(R.id.empty_icon);
		loadingText = (TextView) contentView.findViewById(R.id.loading_txt);
		state = 0;
	}

	/*
	 * 隐藏主界面
	 */
	public final void hide() {
		// Only the inflated child goes GONE; this frame's own visibility is left untouched.
		contentView.setVisibility(View.GONE);
		state = 0;
	}

	/**
	 * 显示消息提示
	 * 
	 * @param resId
	 *            字符串ID
	 */
	public final void showMessageRes(int resId) {
		// Same display as showNoMoreData, but the text comes from the caller's resource ID and the
		// spinner stays hidden.
		loadingText.setText(resId);
		loadingLayout.setVisibility(VISIBLE);
		loadingBar.setVisibility(GONE);
		emptyLayout.setVisibility(GONE);
		setVisibility(View.VISIBLE);
		contentView.setVisibility(View.VISIBLE);
		state = 3;
	}

	/**
	 * 显示提示内容
	 * 
	 * @param icon
	 *            图标资源
	 * @param msg
	 *            提示的消息内容
	 */
	public final void showEmpty(int icon, Spanned msg) {
		// The empty layout replaces the loading row, and state 2 makes isLoading false.
		emptyIcon.setImageResource(icon);
		emptyText.setText(msg);
		emptyLayout.setVisibility(VISIBLE);
		loadingLayout.setVisibility(GONE);
		setVisibility(View.VISIBLE);
		contentView.setVisibility(View.VISIBLE);
		state = 2;
	}

	/**
	 * 显示消息提示
	 * 
	 * @param message
	 *            字符串内容
	 */
	public final void showMessage(String message) {
		// A null or empty message falls back to the no_more_data string, so showMessage(null)
		// matches showNoMoreData.
		if (!TextUtils.isEmpty(message)) {
			loadingText.setText(message);
		} else {
			loadingText.setText(R.string.no_more_data);
		}
		loadingLayout.setVisibility(VISIBLE);
		loadingBar.setVisibility(GONE);
		emptyLayout.setVisibility(GONE);
		setVisibility(View.VISIBLE);
		contentView.setVisibility(View.VISIBLE);
		state = 3;
	}

	/**
	 * 设置不可见
	 */
	public final void makeInvisible() {
		// Unlike hide's GONE, INVISIBLE keeps the child's space in the layout.
		contentView.setVisibility(View.INVISIBLE);
		state = 0;
	}

	/**
	 * 显示加载动画
	 */
	public final void showLoading() {
		// The only method that shows the spinner and sets state 1.
		loadingText.setText(R.string.loading_data);
		loadingBar.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(GONE);
		loadingLayout.setVisibility(VISIBLE);
		setVisibility(View.VISIBLE);
		contentView.setVisibility(View.VISIBLE);
		state = 1;
	}

	/**
	 * 设置已无更多数据
	 */
	public final void showNoMoreData() {
		loadingText.setText(R.string.no_more_data);
		loadingLayout.setVisibility(VISIBLE);
		loadingBar.setVisibility(GONE);
		emptyLayout.setVisibility(GONE);
		setVisibility(View.VISIBLE);
		contentView.setVisibility(View.VISIBLE);
		state = 3;
	}

	/**
	 * 查询结果为无数据显示
	 */
	public final void showEmptyResult() {
		// Works like showEmpty, with a fixed icon and string resource.
		emptyIcon.setImageResource(R.drawable.search_no_data);
		emptyText.setText(R.string.activity_video_empty);
		emptyLayout.setVisibility(VISIBLE);
		loadingLayout.setVisibility(GONE);
		setVisibility(View.VISIBLE);
		contentView.setVisibility(View.VISIBLE);
		state = 2;
	}

	/**
	 * 判断是否正在加载中
	 */
	public final boolean isLoading() {
		return state == 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true for every event, so touches on the footer are consumed here and do not
		// reach the parent's onTouchEvent.
		return true;
	}
}
