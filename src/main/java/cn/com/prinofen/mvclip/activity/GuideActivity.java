/*
 * Shows five inflated guide pages in a ViewPager with a row of indicator dots taken from the
 * children of R.id.ll. The current page's dot is disabled and all others are enabled, and
 * onPageSelected moves that state as pages change. The "show" extra is passed to the adapter as
 * its finish-after-start flag.
 */
package cn.com.prinofen.mvclip.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用引导页
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener
{
	private ViewPager viewPager;

	private ImageView imageViews[];

	private int currentPage;

	private GuidePagerAdapter pageAdapter;

	private List<View> views;

	/**
	 * Requires R.id.ll to have at least as many children as there are pages. Page 0 starts as the
	 * current, disabled dot.
	 */
	private void initIndicator()
	{
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		imageViews = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++)
		{
			imageViews[i] = (ImageView) ll.getChildAt(i);
			imageViews[i].setEnabled(true);
		}
		currentPage = 0;
		imageViews[currentPage].setEnabled(false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		LayoutInflater infalter = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(infalter.inflate(R.layout.app_guide_one, null));
		views.add(infalter.inflate(R.layout.app_guide_two, null));
		views.add(infalter.inflate(R.layout.app_guide_three, null));
		views.add(infalter.inflate(R.layout.app_guide_four, null));
		views.add(infalter.inflate(R.layout.app_guide_five, null));
		boolean finishAfterStart = getIntent().getBooleanExtra("show", false);
		pageAdapter = new GuidePagerAdapter(views, this);
		pageAdapter.setFinishAfterStart(finishAfterStart);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(this);
		initIndicator();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// Out-of-range positions and re-selecting the current page are ignored; otherwise the
		// disabled state moves from the old dot to the new one.
		if (position < 0 || position > views.size() - 1 || currentPage == position)
		{
			return;
		}
		imageViews[currentPage].setEnabled(true);
		imageViews[position].setEnabled(false);
		currentPage = position;
	}
}
