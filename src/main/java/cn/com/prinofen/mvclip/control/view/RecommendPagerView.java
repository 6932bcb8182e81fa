/*
 * Wraps an auto-scrolling banner pager and a row of dot indicators, both built from the same list
 * of VideoLabel items. The constructor attaches a BannerPagerAdapter, sets up the pager's scroller
 * and cycling, sizes the pager height from the screen width, and hides the dots until setLabels
 * knows how many there are. setLabels feeds the adapter and rebuilds the dots when their count
 * changes. As the pager scrolls, onPageScrolled maps the adapter position back to a label index
 * and highlights that dot. startAutoScroll and stopAutoScroll pass straight through to the pager.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.BannerPagerAdapter;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;
import cn.com.prinofen.mvclip.util.CommonUtil;

import java.util.List;

/**
 * 用于显示推荐横幅的View
 */
public final class RecommendPagerView implements ViewPager.OnPageChangeListener{
	private Context context;
	private BannerPagerAdapter pagerAdapter;
	private View rootView;
	private AutoScrollViewPager autoScrollPager;
	private CustomRadioContainerView radioContainer;
	
	public RecommendPagerView(Context context) {
		this.context = context;
		this.rootView = LayoutInflater.from(this.context).inflate(R.layout.ui_recommend_activity, null);
		autoScrollPager = (AutoScrollViewPager) rootView.findViewById(R.id.ui_recommend_activity_viewpager);
		radioContainer = (CustomRadioContainerView) rootView.findViewById(R.id.ui_recommend_activity_radiolayout);
		pagerAdapter = new BannerPagerAdapter(this.context);
		autoScrollPager.setAdapter(pagerAdapter);
		autoScrollPager.initScroller();
		autoScrollPager.initCycle();
		autoScrollPager.setOnPageChangeListener(this);
		ViewGroup.LayoutParams layoutParams = autoScrollPager.getLayoutParams();
        // Height follows the screen width at a fixed ratio: on a 1080-pixel-wide screen, 1080 /
        // 2.34 ≈ 461.5, which is truncated to 461 pixels.
        layoutParams.height = (int) (this.context.getResources().getDisplayMetrics().widthPixels / 2.34f);
        autoScrollPager.setLayoutParams(layoutParams);
        // Dots stay hidden until setLabels has built at least two of them.
        radioContainer.setVisibility(View.GONE);
	}
	
	public final View getView(){
		return rootView;
	}
	
	/**
	 * 设置该RecommendPagerView的可见性
	 * @param visibility	可见性
	 */
	public final void setVisibility(int visibility){
		rootView.setVisibility(visibility);
		autoScrollPager.setVisibility(visibility);
		// Dots follow the requested visibility only when there are two or more, which matches
		// setLabels keeping a single dot hidden.
		if(radioContainer.getChildCount() > 1){
			radioContainer.setVisibility(visibility);
		}
	}
	
	/**
	 * 设置RecommendPagerView里的ViewPager页点击监听器
	 * @param listener	ViewPager页点击监听器
	 */
	public final void setPagerItemListener(BannerPagerAdapter.OnBannerClickListener listener){
		pagerAdapter.setListener(listener);
	}
	
	/**
	 * 设置被显示视频标签
	 * @param labels	被显示视频标签
	 */
	public final void setLabels(List<VideoLabel> labels){
		// The adapter gets the list even when it is null; in that case the dots are left as they
		// were.
		pagerAdapter.setLabels(labels);
		if(labels != null){
			int labelCount = labels.size();
			// Dots are rebuilt only when the count differs. An equal count returns early, so a new
			// list of the same size keeps the existing dots, their visibility and the current
			// selection.
			if(radioContainer.getChildCount() != labelCount){
				radioContainer.removeAllViews();
			}else{
				return;
			}
			for(int i = 0; i < labelCount; i++){
				CustomRadioButton customRadioButton = new CustomRadioButton(context);
				customRadioButton.setBackgroundResource(R.drawable.dot_selected_bg);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtil.dpToPx(context, 7), CommonUtil.dpToPx(context, 7));
				layoutParams.leftMargin = CommonUtil.dpToPx(context, 4);
				layoutParams.rightMargin = CommonUtil.dpToPx(context, 4);
				customRadioButton.setLayoutParams(layoutParams);
				customRadioButton.lockChecked();
				radioContainer.addView(customRadioButton);
			}
			// With zero or one label the row is hidden. With two or more it is shown and the first
			// dot is selected; for example, three labels give three dots with index 0 lit.
			if(labelCount > 1){
				radioContainer.setVisibility(View.VISIBLE);
				radioContainer.selectIndex(0);
			}else{
				radioContainer.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 获取被显示的横幅个数
	 * @return	被显示的横幅个数
	 */
	public final int getItemCount(){
		return pagerAdapter.getCount();
	}
	
	/**
	 * 启动自动滚动
	 */
	public final void startAutoScroll(){
		autoScrollPager.startAutoScroll();
	}
	
	/**
	 * 停止自动滚动
	 */
	public final void stopAutoScroll(){
		autoScrollPager.stopAutoScroll();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Positions from the cycling adapter are mapped through getRealPosition to a label index
		// before a dot is selected. This runs on every scroll callback rather than when a page
		// settles, so the dot follows the position reported during the drag.
		int index = pagerAdapter.getRealPosition(position);
		radioContainer.selectIndex(index);
	}

	@Override
	public void onPageSelected(int position) {
		
	}
}
