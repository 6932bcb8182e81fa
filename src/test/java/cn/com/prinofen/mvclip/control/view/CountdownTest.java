/*
 * Drives Countdown on a plain TextView with the main looper's clock. It shows 3, 2 and 1 a second
 * apart, then hides the view and calls the finish listener once; a second start, cancelled at
 * once, ends finished without another call.
 */
package cn.com.prinofen.mvclip.control.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountdownTest {

	@Test
	public void ticksEachSecondThenFinishesOnceAndCancelStopsIt() {
		TextView text = new TextView(RuntimeEnvironment.getApplication());
		Countdown countdown = new Countdown(text);
		// A one-element array lets the lambda count calls.
		final int[] finished = new int[1];
		countdown.setFinishListener(() -> finished[0]++);

		countdown.start();
		assertFalse(countdown.isFinished());
		assertEquals("3", text.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("2", text.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1", text.getText().toString());
		// Five seconds is more than the countdown has left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(countdown.isFinished());
		assertEquals(View.GONE, text.getVisibility());
		assertEquals(1, finished[0]);

		countdown.start();
		countdown.cancel();
		// Had cancel left the timer running, this wait would bring the listener count to 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(countdown.isFinished());
		assertEquals(1, finished[0]);
	}
}
