/*
 * Feeds touch events straight into a PullToZoomListView with a 100-pixel header. Pulling down at
 * the top grows the header's container by half the finger travel, up to 150. On release the full
 * stretch fires refresh between the zoom start and end callbacks, and the container returns to
 * 100.
 */
package cn.com.prinofen.mvclip.control.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.prinofen.mvclip.util.PlaybackListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToZoomListViewTest {

	/**
	 * Down time and event time are both now and x is fixed at 50, so only y differs between
	 * events.
	 */
	private static MotionEvent event(int action, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 50, y, 0);
	}

	@Test
	public void pullAtTopStretchesHeaderUpToHalfAgainAndFullStretchRefreshes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToZoomListView list = new PullToZoomListView(activity, null);
		View header = new View(activity);
		header.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		list.setHeaderView(header);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		final List<String> events = new ArrayList<String>();
		list.setOnZoomListener(new PullToZoomListView.ZoomHeaderListener() {
			@Override
			public void onZoomStart() {
				events.add("start");
			}

			@Override
			public void onZoomEnd() {
				events.add("end");
			}
		});
		list.setListener(new PlaybackListener() {
			@Override
			public void onRefresh() {
				events.add("refresh");
			}

			@Override
			public void onLoadMore() {
				events.add("more");
			}
		});
		list.setupHeader();
		activity.setContentView(list, new ViewGroup.LayoutParams(400, 800));
		// Idling runs layout, so the container has a measured height to check.
		shadowOf(Looper.getMainLooper()).idle();
		View container = (View) header.getParent();
		assertEquals(100, container.getHeight());

		list.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100));
		list.onTouchEvent(event(MotionEvent.ACTION_MOVE, 110));
		// 130 is 100 plus half of 60, the travel from the first move at 110 to 170.
		list.onTouchEvent(event(MotionEvent.ACTION_MOVE, 170));
		// The header follows at half the finger distance.
		assertEquals(130, container.getLayoutParams().height);
		// Half of this travel would be far more than 50; the height stops at 150, half again the
		// header's 100.
		list.onTouchEvent(event(MotionEvent.ACTION_MOVE, 600));
		assertEquals(150, container.getLayoutParams().height);

		list.onTouchEvent(event(MotionEvent.ACTION_UP, 600));
		// 500 ms lets the container return to its laid-out 100.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(100, container.getHeight());
		// Refresh comes between start and end, once each.
		assertEquals("[start, refresh, end]", events.toString());
	}
}
