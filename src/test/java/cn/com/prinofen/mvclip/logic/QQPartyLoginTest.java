/*
 * Starts a QQ login from a bare Activity under a plain Application and waits for its listener to
 * report the signed-in user. The callback may arrive on another thread, so an AtomicReference
 * carries the LoginInfo back and a CountDownLatch marks when it has arrived. The test only checks
 * that the user id, token and nickname are non-empty.
 */
package cn.com.prinofen.mvclip.logic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QQPartyLoginTest {

	@Test
	public void qqLoginEndsWithTheSignedInUser() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QQPartyLogin login = new QQPartyLogin(activity);
		final AtomicReference<LoginLogic.LoginInfo> result = new AtomicReference<LoginLogic.LoginInfo>();
		final CountDownLatch finished = new CountDownLatch(1);
		login.setListener(new AbsMandateHandler.MandateListener() {
			@Override
			public void onMandateFinished(AbsMandateHandler handler, LoginLogic.LoginInfo info) {
				result.set(info);
				finished.countDown();
			}
		});

		// Starts the login flow; the result comes back only through the listener set above.
		login.startMandate();

		// A timeout fails the test here, before the info is read.
		assertTrue(finished.await(30, TimeUnit.SECONDS));
		LoginLogic.LoginInfo info = result.get();
		assertNotNull(info);
		assertTrue(info.userId.length() > 0);
		assertTrue(info.token.length() > 0);
		assertTrue(info.nickName.length() > 0);
	}
}
