/*
 * Builds the home page's top bar from a layout and switches it between expanded, with the middle
 * section shown on a dark background, and collapsed, with that section hidden on a transparent
 * background. As a ZoomHeaderListener it expands when a pull-to-zoom starts and collapses when it
 * ends. Tab clicks are reported as index 0 or 1 and move the underline flags and text colours;
 * clicks on the message and more buttons are reported to a TitleTabListener. A small badge shows
 * the unread message count.
 */
package cn.com.prinofen.mvclip.control.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;

/**
 * 用于显示UI主页布局随Pull下拉而变化的顶部titleview的View
 */
@SuppressLint( { "ResourceAsColor" })
public final class ScrollTitleView implements View.OnClickListener, PullToZoomListView.ZoomHeaderListener{
	private Context context;
	private View rootView;
	private TextView newMessageTip;
	private View concernTab;
	private View selfTab;
	private View messageTab;
	private View moreTab;
	private TextView myVideoText;
	private TextView myConcernText;
	private View concernFlag;
	private View selfFlag;
	private View middleView;
	private boolean expanded;
	private TitleTabListener listener;
	private ColorDrawable selectedBackground, transparentBackground;
	/**
	 * ScrollTitleView的构造函数
	 * @param context	Context上下文
	 */
	public ScrollTitleView(Context context) {
		this.context = context;
		// Both backgrounds are created once and reused by every call to setExpanded.
		selectedBackground = new ColorDrawable(0xFF171717);
		transparentBackground = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
		rootView = LayoutInflater.from(this.context).inflate(R.layout.ui_scroll_title_view, null);
		selfTab = rootView.findViewById(R.id.scroll_title_view_self);
		concernTab = rootView.findViewById(R.id.scroll_title_view_concern);
		messageTab = rootView.findViewById(R.id.scroll_title_view_message);
		moreTab = rootView.findViewById(R.id.scroll_title_view_more);
		
		selfTab = rootView.findViewById(R.id.scroll_title_view_self);
		concernFlag = rootView.findViewById(R.id.scroll_title_view_concern_flag);
		selfFlag = rootView.findViewById(R.id.scroll_title_view_self_flag);
		middleView = rootView.findViewById(R.id.scroll_title_view_middle);
		myVideoText = (TextView) rootView.findViewById(R.id.my_video_textview);
		myConcernText = (TextView) rootView.findViewById(R.id.my_concern_textview);
		newMessageTip = (TextView)rootView.findViewById(R.id.scroll_title_view_new_message_tip);
		messageTab.setOnClickListener(this);
		moreTab.setOnClickListener(this);
		selfTab.setOnClickListener(this);
		concernTab.setOnClickListener(this);
		
		// The flag starts true without the views being changed, so a first setExpanded(true) does
		// nothing.
		expanded = true;
	}
	
	/**
	 * 隐藏顶部的消息和更多按钮
	 */
	public final void hideActionButtons() {
		messageTab.setVisibility(View.INVISIBLE);
		moreTab.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 设置新消息提示数
	 * @param newMessageCount	新消息提示数
	 */
	public final void setNewMessageCount(int newMessageCount){
		// A count of zero or less leaves the badge as it was; hideNewMessageTip is what hides it.
		// Above 99 the text is capped at "99+" with no padding. Counts from 10 to 99 get 5-pixel
		// side padding, and counts from 1 to 9 are wrapped in spaces with 3-pixel padding, so 7
		// shows " 7 ".
		if(newMessageCount > 0){
			if(newMessageCount > 99){
				newMessageTip.setPadding(0, 0, 0, 0);
				newMessageTip.setText("99+");
			}else if(newMessageCount > 9){
				newMessageTip.setPadding(5, 0, 5, 0);
				newMessageTip.setText("" + newMessageCount);
			}else{
				newMessageTip.setPadding(3, 0, 3, 0);
				newMessageTip.setText(" " + newMessageCount + " ");
			}
			newMessageTip.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置顶部监听器
	 * @param listener	顶部监听器
	 */
	public final void setListener(TitleTabListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 设置该View是否已经扩展
	 * @param expand	是否扩展
	 */
	public final void setExpanded(boolean expand) {
		// Views are changed only when the state actually flips, so repeated zoom callbacks with
		// the same state have no effect.
		if(this.expanded != expand){
			this.expanded = expand;
			if(expanded){
				middleView.setVisibility(View.VISIBLE);
				rootView.setBackgroundDrawable(selectedBackground);
			}else{
				middleView.setVisibility(View.INVISIBLE);
				rootView.setBackgroundDrawable(transparentBackground);
			}
		}
	}
	
	/**
	 * 隐藏新消息提示
	 */
	public final void hideNewMessageTip(){
		newMessageTip.setVisibility(View.GONE);
	}
	
	/**
	 * 选中顶部TAB页
	 * @param index	顶部TAB页索引
	 */
	public final void selectTab(int index){
		// Any index other than 1 selects the first tab.
		if(index == 1){
			concernFlag.setVisibility(View.VISIBLE);
			myConcernText.setTextColor(Color.WHITE);
			myVideoText.setTextColor(Color.GRAY);
			selfFlag.setVisibility(View.INVISIBLE);
		}else{
			selfFlag.setVisibility(View.VISIBLE);
			myVideoText.setTextColor(Color.WHITE);
			myConcernText.setTextColor(Color.GRAY);
			concernFlag.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 获取ScrollTitleView的RootView
	 * @return	用于显示ScrollTitleView的View
	 */
	public final View getView() {
		return rootView;
	}

	@Override
	public void onZoomStart() {
		setExpanded(true);
	}

	@Override
	public void onZoomEnd() {
		setExpanded(false);
	}

	@Override
	public void onClick(View v) {
		if(listener != null){
			// The listener is told before the tab changes on screen. With no listener set, tab
			// clicks leave the selection unchanged too.
			if(v == selfTab){
				listener.onTabSelected(0);
				selectTab(0);
			}else if(v == concernTab){
				listener.onTabSelected(1);
				selectTab(1);
			}else if(v == messageTab){
				listener.onMessageClicked();
			}else if(v == moreTab){
				listener.onMoreClicked();
			}
		}
	}
	
	/**
	 * ScrollTitleView上所有按钮的监听器
	 */
	public static interface TitleTabListener{
		/**
		 * 当消息按钮被点击时的运行的函数
		 */
		void onMessageClicked();
		/**
		 * 当更多按钮被点击时的运行的函数
		 */
		void onMoreClicked();
		/**
		 * TAB页被选中
		 * @param position	被选中的位置索引,0表示"我的视频"，1表示"我的关注"
		 */
		void onTabSelected(int position);
	}
}
