/*
 * Three-tab bar (self, home, find) inflated from a layout. A touch-down on a tab reports index 0,
 * 1 or 2 to the OnPageSwitchListener but does not restyle anything. selectTab both reports the
 * index and swaps the icon drawables and label colors. The listener must be set with
 * setPageListener before any touch or selectTab call with 0 to 2, since both call it directly.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;

public class SwitchPageView extends FrameLayout implements View.OnTouchListener,
		RadioGroup.OnCheckedChangeListener {
	private Context context;
	public LinearLayout selfTab, homeTab, findTab;
	private ImageView selfIcon, homeIcon, findIcon;
	private TextView selfLabel, findLabel;
	private int selectedIndex;
	private View pageLayout;

	public SwitchPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Inflated with a null root, so the params passed to addView define its size; findViewById
		// on this view then finds the tabs inside it.
		pageLayout = LayoutInflater.from(context).inflate(
				R.layout.switch_view_page, null);
		this.addView(pageLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		selfTab = (LinearLayout) findViewById(R.id.ll_switch_view_page_self);
		homeTab = (LinearLayout) findViewById(R.id.ll_switch_view_page_homepage);
		findTab = (LinearLayout) findViewById(R.id.ll_switch_view_page_find);

		selfIcon = (ImageView) findViewById(R.id.ll_switch_view_page_self_image);
		selfLabel = (TextView) findViewById(R.id.ll_switch_view_page_self_text);
		homeIcon = (ImageView) findViewById(R.id.ll_switch_view_page_homepage_image);
		findIcon = (ImageView) findViewById(R.id.ll_switch_view_page_find_image);
		findLabel = (TextView) findViewById(R.id.ll_switch_view_page_find_text);

		// Tabs use touch listeners instead of click listeners, so selection fires on press rather
		// than on release.
		selfTab.setOnTouchListener(this);
		homeTab.setOnTouchListener(this);
		findTab.setOnTouchListener(this);
	}

	

	/**
	 * All three branches make the same call, so any index from 0 to 2 is reported before the
	 * restyle, and any other value is neither reported nor restyled.
	 */
	public final void selectTab(int paramInt) {

		if (paramInt == 1) {
			pageListener.onTabSelected(paramInt);
		} else if (paramInt == 0) {
			pageListener.onTabSelected(paramInt);

		} else if (paramInt == 2) {
			pageListener.onTabSelected(paramInt);
		}
		// The chosen tab gets its selected drawable and the others their normal one; home has no
		// label, so only the self and find labels are recolored.
		switch (paramInt) {
		case 0:
			selfIcon.setBackgroundResource(R.drawable.btn_self_selected);
			homeIcon.setBackgroundResource(R.drawable.btn_home_normal);
			findIcon.setBackgroundResource(R.drawable.btn_find_normal);
			selfLabel.setTextColor(getResources().getColor(
					R.color.radio_button_text_checked_color));
			

			findLabel.setTextColor(getResources().getColor(
					R.color.page_view_radio_button_text_unchecked_color));

			break;
		case 1:
			selfIcon.setBackgroundResource(R.drawable.btn_self_normal);
			homeIcon.setBackgroundResource(R.drawable.btn_home_selected);
			findIcon.setBackgroundResource(R.drawable.btn_find_normal);
			selfLabel.setTextColor(getResources().getColor(
					R.color.page_view_radio_button_text_unchecked_color));
			

			findLabel.setTextColor(getResources().getColor(
					R.color.page_view_radio_button_text_unchecked_color));

			break;
		case 2:
			selfIcon.setBackgroundResource(R.drawable.btn_self_normal);
			homeIcon.setBackgroundResource(R.drawable.btn_home_normal);
			findIcon.setBackgroundResource(R.drawable.btn_find_selected);
			selfLabel.setTextColor(getResources().getColor(
					R.color.page_view_radio_button_text_unchecked_color));
			

			findLabel.setTextColor(getResources().getColor(
					R.color.radio_button_text_checked_color));
			break;
		}

	}

	// ----------------tab切换接口回调接口。
	public interface OnPageSwitchListener {
		/**
		 * Index 0 is self, 1 is home, 2 is find, in both selectTab and onTouch.
		 */
		public  void onTabSelected(int index);
	}

	private OnPageSwitchListener pageListener = null;

	public final void setPageListener(OnPageSwitchListener l) {
		pageListener = l;
	}

	// ----------------RadioGroup状态改变监听器。
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps a checked id to the same indices as onTouch, but only updates selectedIndex and
		// calls no listener.
		if (checkedId == selfTab.getId()) {
			selectedIndex = 0;
		} else if (checkedId == homeTab.getId()) {
			selectedIndex = 1;
		} else if (checkedId == findTab.getId()) {
			selectedIndex = 2;
		}
	}

	// ----------------触屏事件。
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN reports, so each press produces one callback however long the gesture
		// runs.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.ll_switch_view_page_self:
				selectedIndex = 0;
				pageListener.onTabSelected(selectedIndex);
				break;
			case R.id.ll_switch_view_page_homepage:
				selectedIndex = 1;
				pageListener.onTabSelected(selectedIndex);
				break;
			case R.id.ll_switch_view_page_find:
				selectedIndex = 2;
				pageListener.onTabSelected(selectedIndex);
				break;

			}
		}

		// Returning true for every action keeps the rest of the gesture on this listener and stops
		// the tab from handling it any other way.
		return true;
	}

}
