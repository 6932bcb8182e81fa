package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import cn.com.prinofen.mvclip.adapter.BannerPagerAdapter;

import java.lang.reflect.Field;

/**
 * Banner pager that moves to the next page every few seconds while auto-scroll is on, and not
 * while a finger is down.
 */
public class AutoScrollViewPager extends ViewPager {
	private static final long INTERVAL = 4000;
	private static final int SCROLL_DURATION = 800;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean autoScroll;
	private boolean touching;

	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (!touching && adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			if (autoScroll) {
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Slows the page change animation so an automatic move reads as a slide.
	 */
	public void initScroller() {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Once the banner adapter repeats its labels, starts in the middle of its range, on a page
	 * showing the first label, so the banner can be swiped either way.
	 */
	public void initCycle() {
		final PagerAdapter adapter = getAdapter();
		if (!(adapter instanceof BannerPagerAdapter)) {
			return;
		}
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Posted, so the pager has taken in the new page count first.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (adapter.getCount() == Integer.MAX_VALUE && getCurrentItem() == 0) {
							int middle = Integer.MAX_VALUE / 2;
							setCurrentItem(middle - ((BannerPagerAdapter) adapter).getRealPosition(middle), false);
						}
					}
				});
			}
		});
	}

	public void startAutoScroll() {
		if (!autoScroll) {
			autoScroll = true;
			handler.postDelayed(nextPage, INTERVAL);
		}
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(nextPage);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
		return super.dispatchTouchEvent(ev);
	}
}
