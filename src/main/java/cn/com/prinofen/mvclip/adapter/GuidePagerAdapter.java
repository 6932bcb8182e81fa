/*
 * Pages through a fixed list of guide views, adding each to the ViewPager and removing it there.
 * When the last page is created, its start button is widened and wired. Unless finishAfterStart is
 * set, the button marks the first start done and opens MainActivity. In both cases it finishes the
 * activity. Saving and restoring state do nothing.
 */
package cn.com.prinofen.mvclip.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.MainActivity;
import cn.com.prinofen.mvclip.util.MediaUtils;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;

import java.util.List;

public final class GuidePagerAdapter extends PagerAdapter {
	
	private List<View> pages;
	private Activity activity;
	private boolean finishAfterStart;
	
	public GuidePagerAdapter(List<View> pages, Activity activity) {
		this.pages = pages;
		this.activity = activity;
	}
	
	public void setFinishAfterStart(boolean finishAfterStart) {
	    this.finishAfterStart = finishAfterStart;
	}
	
	/**
	 * Removes the page view at this position directly from the pager.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(pages.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return pages != null ? pages.size() : 0;
	}

	/**
	 * Each page is inserted at child index 0 and is itself the returned key object.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(pages.get(position), 0);
		
		if (position == pages.size() - 1) {
			// The lookup searches the whole pager, which already holds the page added above.
			Button startButton = (Button) container.findViewById(R.id.iv_start_action);
			
			int[] size = VideoRecordUtil.getScreenSize(activity);
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
			// The width is the first getScreenSize value minus 120 px, so a value of 1080 gives
			// 960.
			layout.width = size[0] - 120;
			startButton.setLayoutParams(layout);
			
			startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // With finishAfterStart true, the button only closes the activity, without
				    // marking the first start or opening MainActivity.
				    if (!finishAfterStart) {
				        MediaUtils.setFirstStartDone(activity);
	                    
	                    Intent intent = new Intent(activity, MainActivity.class);
	                    activity.startActivity(intent);
				    }
					
					activity.finish();
				}
			});
		}
		
		return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view, so matching is by identity.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
