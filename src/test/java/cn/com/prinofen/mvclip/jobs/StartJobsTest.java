package cn.com.prinofen.mvclip.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.com.prinofen.mvclip.AppHost;
import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.MessageDialog;
import cn.com.prinofen.mvclip.util.MediaUtils;
import com.renrelor.error.ApiException;
import com.renrelor.model.ModelMarker;
import com.renrelor.signing.ModelSigner;
import stubs.server.StubServer;

/** The start jobs: splash to main, the main tabs and the create hub. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The app's managers are built once a JVM, with the first test's application, and hear each status change once;
// the exit test stops them (clearing their status), so it runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServer.startForApp();
	}

	/** Runs the app from the launcher through the splash and opens the main screen it starts. */
	private static Activity main() throws Exception {
		Activity splash = AppHost.launch();
		AppHost.run(2500);
		assertTrue(splash.isFinishing());
		Intent next = AppHost.nextStarted();
		assertEquals("cn.com.prinofen.mvclip.activity.MainActivity", next.getComponent().getClassName());
		Activity main = AppHost.open(next);
		AppHost.run(500);
		return main;
	}

	/** Lets the app run until the background picture is stored, for at most 10 s; returns its file. */
	private static File background() {
		File file = new File(AppContext.getInstance().getImgDir(), "background.jpg");
		for (int i = 0; i < 100 && !file.exists(); i++) {
			AppHost.run(100);
		}
		return file;
	}

	private static int backgroundWidth(Activity main) {
		return ((BitmapDrawable) main.findViewById(R.id.fragment_home_page_background).getBackground()).getBitmap().getWidth();
	}

	private static String started() {
		return AppHost.nextStarted().getComponent().getShortClassName();
	}

	@Test
	public void splashOpensMainAndCountsTheFirstRun() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			Activity splash = AppHost.launch();
			assertTrue(AppHost.show(splash).contains("MvClip"));
			// The splash moves on after 2 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
			assertFalse(splash.isFinishing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertTrue(splash.isFinishing());
			assertEquals(".activity.MainActivity", started());
			AppHost.run(1000);
		} finally {
			System.setOut(out);
		}
		System.out.print(log);
		// The server got the run counter with type 1, and the next start won't send it again.
		assertTrue(log.toString(), log.toString().contains("run1: {"));
		assertFalse(AppContext.getInstance().isFirstRun());
	}

	@Test
	public void tabsSwitchAndCreateAgainRecords() throws Exception {
		Activity main = main();
		ViewPager pager = main.findViewById(R.id.content);
		assertEquals(1, pager.getCurrentItem());
		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_self));
		assertEquals(0, pager.getCurrentItem());
		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_find));
		assertEquals(2, pager.getCurrentItem());
		AppHost.show("MainActivity-find", main.getWindow().getDecorView());
		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_homepage));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(null, AppHost.nextStarted());
		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_homepage));
		assertEquals(".activity.VideoRecordActivity", started());
	}

	@Test
	public void backAsksBeforeExitCancelKeepsConfirmEnds() throws Exception {
		Activity main = main();
		background();
		// Logged out, Back asks from any tab, here from "me".
		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_self));
		AppHost.back(main);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(0, ((ViewPager) main.findViewById(R.id.content)).getCurrentItem());
		assertTrue(AppHost.show("exit", dialog.getWindow().getDecorView()).contains(main.getString(R.string.exit_app_dialog_content)));
		AppHost.tap(dialog.findViewById(android.R.id.button1));
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		AppHost.back(main);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.exit_app_dialog_title), ((TextView) dialog.findViewById(android.R.id.button2)).getText().toString());
		AppHost.tap(dialog.findViewById(android.R.id.button2));
		AppHost.run(600);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void loggedInBackReturnsToCreateAndTheBadgeCountsMessages() throws Exception {
		AppHost.signIn("13900000081");
		String owner = AppContext.getInstance().getAccountManager().getUserManager().getUserId();
		// A second user follows the first, which leaves the first one new notice.
		AppHost.signIn("13900000082");
		AppContext.getInstance().getProtocolManager().concernUser(owner, new ModelSigner<ModelMarker>() {
			@Override
			public void onSuccess(int requestId, Object result) {
			}

			@Override
			public void onError(int requestId, ApiException error) {
			}
		});
		AppHost.run(1000);
		AppHost.signIn("13900000081");

		Activity main = main();
		ViewPager pager = main.findViewById(R.id.content);
		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_self));
		AppHost.back(main);
		assertEquals(1, pager.getCurrentItem());
		assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);

		// Back from another screen: the main screen fetches the new-message count.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppHost.run(1500);
		TextView tip = main.findViewById(R.id.scroll_title_view_new_message_tip);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("1", tip.getText().toString().trim());

		// The user leaves the app and comes back to it: the main screen hears the login broadcast once.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		List<BroadcastReceiver> login = shadowOf(main.getApplication()).getReceiversForIntent(new Intent("cn.com.prinofen.login"));
		assertEquals("each screen's login receiver once", new HashSet<BroadcastReceiver>(login).size(), login.size());
	}

	@Test
	public void backOnTheSplashOpensNothingLater() throws Exception {
		Activity splash = AppHost.launch();
		AppHost.back(splash);
		assertTrue(splash.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(splash); // as Android ends a finished screen
		AppHost.run(2500);
		assertEquals(null, AppHost.nextStarted());
	}

	@Test
	public void createHubButtonsAndItsDownloadedBackground() throws Exception {
		Activity main = main();
		File background = background();
		assertTrue(background.exists());
		assertEquals(1, MediaUtils.getBackgroundImageId(main));
		AppHost.show(main);
		// A small screen gets the small picture (480 px wide), in place of main_bg.
		assertEquals(480, backgroundWidth(main));
		AppHost.tap(main.findViewById(R.id.video_beautify_btn));
		assertEquals(".activity.VideoAlbumActivity", started());
		AppHost.tap(main.findViewById(R.id.video_album_btn));
		assertEquals(".activity.ImageAlbumActivity", started());
		AppHost.tap(main.findViewById(R.id.video_record_btn));
		assertEquals(".activity.VideoRecordActivity", started());

		// A main screen made again shows the stored picture at once; with its file gone, main_bg (32 px).
		// (The picture reaches the screens once a process: a repeated answer changes no status.)
		Intent again = new Intent(main, main.getClass());
		assertEquals(480, backgroundWidth(AppHost.open(again)));
		assertTrue(background.delete());
		assertEquals(32, backgroundWidth(AppHost.open(again)));
	}
}
