/*
 * Drives the app's account flows end to end under Robolectric against the stub server: the login
 * chooser that a gated action opens, mobile-number login with SMS codes, each third-party login,
 * the settings screen and the two feedback screens. All state is shared through the process-wide
 * AppContext, whose account manager holds the LoginLogic and the local user. For that reason the
 * @After hook closes every screen and logs out before the next test. The helpers build on each
 * other. main() reaches a tab of the main screen. loginWith() opens the chooser, taps one method
 * and keeps the app running while the login is pending. started() drains the queue of started
 * activities and feeds WeChat's reply back into the app.
 */
package cn.com.prinofen.mvclip.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.prinofen.mvclip.AppHost;
import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.FeedBackActivity;
import cn.com.prinofen.mvclip.activity.MainActivity;
import cn.com.prinofen.mvclip.activity.MobileLoginActivity;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.LoginDialog;
import cn.com.prinofen.mvclip.db.provider.SearchHistoryManager;
import cn.com.prinofen.mvclip.logic.LoginLogic;
import cn.com.prinofen.mvclip.protocol.models.LocalUserInfo;
import cn.com.prinofen.mvclip.protocol.models.SearchHistory;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;
import com.renrelor.model.Resource;
import stubs.server.StubServer;

/** The account jobs: login chooser, mobile and third-party login, settings, feedback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// SMS codes expire after 8 s here, so that the expired-code path can be reached.
		System.setProperty("stubs.server.smsTtl", "8");
		// Started once for the class, after the property is set. The settings test calls
		// startForApp again and uses its return value as the base of a resource URL.
		StubServer.startForApp();
	}

	/** The app's logic objects outlive a test in this JVM, so each test ends with its screens closed, logged out. */
	@After
	public void closeAndLogOut() {
		// Gives pending app work a second to finish before the screens are closed and the user is
		// logged out.
		AppHost.run(1000);
		AppHost.closeAll();
		// A login left pending by a test that stopped midway is cancelled before the logged-in
		// check, so it cannot complete later, in the next test.
		login().cancelLogin();
		// logout(false) runs only when a user is logged in.
		if (login().isLoggedIn()) {
			login().logout(false);
		}
	}

	private static LoginLogic login() {
		// The same LoginLogic object is returned in every test, because AppContext is a
		// process-wide instance.
		return AppContext.getInstance().getAccountManager().getLoginLogic();
	}

	/** From the launcher to the main screen, on the given tab. */
	private static Activity main(int tab) throws Exception {
		Activity main = AppHost.toMain();
		AppHost.run(1000);
		// The tab index selects one of three views: 0 is the self tab, 1 the homepage and 2 find.
		// Any other index throws ArrayIndexOutOfBoundsException.
		AppHost.tap(main.findViewById(new int[] { R.id.ll_switch_view_page_self, R.id.ll_switch_view_page_homepage,
				R.id.ll_switch_view_page_find }[tab]));
		AppHost.run(1000);
		return main;
	}

	@Test
	public void aGatedActionOffersTheLoginMethodsAndRunsAfterTheLogin() throws Exception {
		Activity main = main(0);
		// Messages is gated: while logged out, tapping it shows the chooser instead of opening the
		// screen.
		AppHost.tap(main.findViewById(R.id.scroll_title_view_message));
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser instanceof LoginDialog);
		assertTrue(chooser.isShowing());
		assertEquals(Arrays.asList("选择登录方式", "手机号登录", "飞信", "微博", "微信", "QQ"),
				AppHost.show("LoginDialog", chooser.getWindow().getDecorView()));
		View bar = chooser.findViewById(R.id.dialog_bottombar);
		// These are the five method buttons. The other tests use button2 for mobile login, button4
		// for WeChat, and button1, button3 and button5 for the remaining third-party logins.
		for (int id : new int[] { android.R.id.button2, android.R.id.button1, R.id.button3, R.id.button4, R.id.button5 }) {
			TextView button = chooser.findViewById(id);
			// Each button's edges must lie inside the bar's padding. A clipped button fails the
			// check with its own text in the message.
			assertTrue(button.getText() + " shown whole",
					button.getLeft() >= bar.getPaddingLeft() && button.getRight() <= bar.getWidth() - bar.getPaddingRight());
		}
		AppHost.tap(chooser.findViewById(android.R.id.button1));
		Intent next = null;
		// Polls in 50 ms steps, at most 100 times (about 5 s), until the login completes and the
		// gated action starts its screen.
		for (int i = 0; i < 100 && next == null; i++) {
			AppHost.run(50);
			next = AppHost.nextStarted();
		}
		assertTrue(login().isLoggedIn());
		// The gated action resumes after login and opens MessageActivity, not just the login
		// itself.
		assertEquals("cn.com.prinofen.mvclip.activity.MessageActivity", next.getComponent().getClassName());
	}

	@Test
	public void mobileLoginStoresTheUserAndShowsIt() throws Exception {
		Activity main = main(0);
		AppHost.tap(main.findViewById(R.id.scroll_title_view_message));
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2));
		Activity mobile = AppHost.open(AppHost.nextStarted());
		assertTrue(mobile instanceof MobileLoginActivity);
		AppHost.signIn(mobile, "13900000011");
		AppHost.run(300);
		// MessageActivity must appear among the started activities, because the gated action
		// resumes after the mobile login as well.
		List<String> started = started(new ArrayList<String>());
		assertTrue(started.toString(), started.contains("MessageActivity"));
		TextView getCode = mobile.findViewById(R.id.activity_mobile_login_get_password);
		// While the resend countdown runs, the get-code button shows the seconds left, such as
		// "57s", and stays disabled, even though the screen is already finishing.
		assertTrue(getCode.getText().toString().matches("\\d+s"));
		assertFalse(getCode.isEnabled());
		assertTrue(mobile.isFinishing());
		// Advances the main looper's clock by 60 s so the countdown runs out. The button then
		// shows its continue text again and is re-enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(mobile.getString(R.string.mobile_login_get_password_continue), getCode.getText().toString());
		assertTrue(getCode.isEnabled());
		LocalUserInfo stored = AppContext.getInstance().getAccountManager().getUserManager().getLocalUser();
		// The stored name masks the middle of the number and keeps the first three and last four
		// digits: 13900000011 becomes 139****0011.
		assertEquals("139****0011", stored.getName());
		assertFalse(stored.getToken().isEmpty());
		AppHost.run(1000);
		List<String> shown = AppHost.show(main);
		assertTrue(shown.toString(), shown.contains("139****0011"));
	}

	private static Activity askCode(String mobile) throws Exception {
		// Each call opens a fresh MobileLoginActivity, enters the number, taps get-code and waits
		// a second so the request reaches the stub server.
		Activity screen = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), MobileLoginActivity.class));
		((EditText) screen.findViewById(R.id.activity_mobile_login_num)).setText(mobile);
		AppHost.tap(screen.findViewById(R.id.activity_mobile_login_get_password));
		AppHost.run(1000);
		return screen;
	}

	private static void enterCode(Activity screen, String code) {
		EditText field = screen.findViewById(R.id.activity_mobile_login_message);
		field.requestFocus();
		// Focus is set on the view and also as the activity's current focus, so code that reads
		// getCurrentFocus finds the code field.
		shadowOf(screen).setCurrentFocus(field);
		field.setText(code);
		AppHost.tap(screen.findViewById(R.id.activity_mobile_login_button));
		// Leaves 1.5 s for the server round trip and the resulting toast.
		AppHost.run(1500);
	}

	@Test
	public void aWrongOrExpiredCodeIsRefused() throws Exception {
		Activity screen = askCode("13900000012");
		String sent = StubServer.sentCode("13900000012");
		// The wrong code is whichever of 000000 and 111111 differs from the sent code, so it can
		// never match by chance.
		enterCode(screen, sent.equals("000000") ? "111111" : "000000");
		assertEquals(screen.getString(R.string.mobile_login_regist_faile), AppHost.toast());
		assertFalse(login().isLoggedIn());

		// Real time, not looper time: the code's lifetime is kept on the stub server. Sleeping 8.5
		// s passes the 8 s lifetime set in server(), so the correct code is now refused as
		// expired.
		Thread.sleep(8500);
		enterCode(screen, sent);
		assertEquals(screen.getString(R.string.mobile_login_message_lose_efficacy), AppHost.toast());
		assertFalse(login().isLoggedIn());
	}

	@Test
	public void anEmptyOrUnknownNumberGetsNoCode() throws Exception {
		// An empty number leaves get-code disabled, so no request is sent and no toast appears.
		Activity screen = askCode("");
		assertFalse(screen.findViewById(R.id.activity_mobile_login_get_password).isEnabled());
		assertEquals(null, AppHost.toast());
		// An eleven-digit number the server doesn't know gets a toast, and the server records no
		// code for it.
		screen = askCode("00000000000");
		assertEquals(screen.getString(R.string.mobile_login_message_no_prinofen_num), AppHost.toast());
		assertEquals(null, StubServer.sentCode("00000000000"));
	}

	/** Adds to names the simple names of the activities started since, opening WeChat's reply (WXEntryActivity). */
	private static List<String> started(List<String> names) throws Exception {
		// Drains the started queue until nextStarted returns null.
		for (Intent next = AppHost.nextStarted(); next != null; next = AppHost.nextStarted()) {
			// The greedy regex strips everything up to the last dot: "a.b.MessageActivity" becomes
			// "MessageActivity".
			names.add(next.getComponent().getClassName().replaceAll(".*\\.", ""));
			if (next.getComponent().getClassName().endsWith("WXEntryActivity")) {
				// Opening WXEntryActivity lets the app handle WeChat's reply, so the login can go
				// on.
				AppHost.open(next);
			}
		}
		return names;
	}

	/**
	 * Taps a login method in the chooser that the Messages gated action on the main screen opens; returns once it
	 * ends, with the simple names of the activities started meanwhile.
	 */
	private static List<String> loginWith(Activity main, int button) throws Exception {
		List<String> started = new ArrayList<String>();
		AppHost.tap(main.findViewById(R.id.scroll_title_view_message));
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(button));
		// By precedence this reads (i < 100 && status is 1) || i < 3. The loop always runs at
		// least three rounds, then up to 100 rounds of about 100 ms each while getStatus(0) is 1.
		// If the status is not 1 from the start, it stops after i = 0, 1, 2 (about 300 ms).
		for (int i = 0; i < 100 && login().getStatus(0) == 1 || i < 3; i++) {
			started(started);
			AppHost.run(100);
		}
		// A last drain after 300 ms catches activities started as the login finishes.
		AppHost.run(300);
		return started(started);
	}

	@Test
	public void thirdPartyLoginsRegisterTheUserWithAPortrait() throws Exception {
		Activity main = main(0);
		String[] names = { "Prinofen test user", "Weibo test user", "QQ test user" };
		// Buttons match names by index: button1 gives "Prinofen test user", button3 "Weibo test
		// user" and button5 "QQ test user".
		int[] buttons = { android.R.id.button1, R.id.button3, R.id.button5 };
		for (int i = 0; i < buttons.length; i++) {
			List<String> started = loginWith(main, buttons[i]);
			assertTrue(names[i], login().isLoggedIn());
			assertTrue(names[i] + started, started.contains("MessageActivity"));
			LocalUserInfo user = AppContext.getInstance().getAccountManager().getUserManager().getLocalUser();
			assertEquals(names[i], user.getName());
			assertTrue(user.getPotrait(), user.getPotrait().contains("/portrait/"));
			AppHost.run(1000);
			List<String> shown = AppHost.show(main);
			assertTrue(shown.toString(), shown.contains(names[i]));
			// Logs out inside the loop so each method starts from a logged-out chooser on the same
			// main screen.
			login().logout(false);
		}
	}

	/**
	 * Runs first (NAME_ASCENDING): the app builds its logic objects once a process, here with the first test's
	 * context, and the WeChat stand-in answers through the context the app gave it. WeChat's reply reaches
	 * WXEntryActivity; the app exchanges its code for a token and the user at the stub server's WeChat routes and
	 * registers that user (bindtype 2).
	 */
	@Test
	public void a0WeChatLoginRegistersTheWeChatUser() throws Exception {
		Activity main = main(0);
		List<String> started = loginWith(main, R.id.button4);
		assertTrue(started.toString(), started.containsAll(Arrays.asList("WXEntryActivity", "MessageActivity")));
		assertTrue(login().isLoggedIn());
		LocalUserInfo user = AppContext.getInstance().getAccountManager().getUserManager().getLocalUser();
		// The app must keep the access token that the WeChat SDK saved in its own preferences as
		// the user's token.
		assertEquals(main.getSharedPreferences("com_weixin_sdk_android", 0).getString("access_token", ""), user.getToken());
		assertTrue(user.getName(), user.getName().startsWith("WeChat user "));
		assertTrue(user.getPotrait(), user.getPotrait().contains("/portrait/"));
		AppHost.run(1000);
		assertTrue(AppHost.show(main).contains(user.getName()));

		// A saved token that has expired sends the user to WeChat again.
		login().logout(false);
		// commit() writes synchronously, so the next login already reads the "expired" token.
		main.getSharedPreferences("com_weixin_sdk_android", 0).edit().putString("access_token", "expired").commit();
		started = loginWith(main, R.id.button4);
		assertTrue(started.toString(), started.contains("WXEntryActivity"));
		assertTrue(login().isLoggedIn());
	}

	/** The view of the fragment shown last in an activity (the one on top). */
	private static View top(Activity activity) {
		// Fragments are read from the end of the support manager's list, which ends with the most
		// recently added one.
		List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
		int i = fragments.size() - 1;
		while (fragments.get(i) == null) {
			i--; // the slot of a popped fragment
		}
		return fragments.get(i).getView();
	}

	/** Main screen, then More, then its settings entry. */
	private static Activity settings() throws Exception {
		// Returns the More activity, not the main screen; the settings fragment sits on top of
		// More.
		Activity main = main(0);
		AppHost.tap(main.findViewById(R.id.scroll_title_view_more));
		Activity more = AppHost.open(AppHost.nextStarted());
		AppHost.tap(more.findViewById(R.id.LinearLayout_hundred_fragment_more_set));
		AppHost.run(300);
		return more;
	}

	@Test
	public void settingsStoreAutoPlayClearTheCacheShowTheVersionAndLogOut() throws Exception {
		AppHost.signIn("13900000021");
		// Sets a share-weibo flag and a search history entry that logout is later expected to
		// clear.
		VideoRecordUtil.setShareWeibo(RuntimeEnvironment.getApplication(), true);
		new SearchHistoryManager(RuntimeEnvironment.getApplication())
				.addHistory(new SearchHistory("day one", System.currentTimeMillis(), SearchHistory.SEARCH_PROJECT));
		// A video the feed played earlier, 1 MB in the resource cache.
		File cached = AppContext.getInstance().getResourceManager()
				.getFile(new Resource(StubServer.startForApp() + "/snsvideo/files/video/1.mp4", (byte) 2));
		cached.getParentFile().mkdirs();
		// 1024 × 1024 zero bytes, which the screen shows as "1.0M".
		Files.write(cached.toPath(), new byte[1024 * 1024]);
		Activity more = settings();
		TextView cacheSize = top(more).findViewById(R.id.TextView_hundred_fragment_set_cach);
		assertEquals("1.0M", cacheSize.getText().toString());
		AppHost.tap(top(more).findViewById(R.id.RadioButton_hundred_fragment_set_no_auto_play));
		// Choosing no auto-play stores 2 under auto_play in the "mvcp" preferences.
		assertEquals(2, more.getSharedPreferences("mvcp", 0).getInt("auto_play", 0));

		AppHost.tap(top(more).findViewById(R.id.LinearLayout_hundred_fragment_set_remove_cach));
		// In this confirm dialog, button2 confirms clearing the cache.
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2));
		AppHost.run(1000);
		assertEquals(more.getString(R.string.hundred_setting_clear_chache_success), AppHost.toast());
		assertEquals("0.0M", cacheSize.getText().toString());
		assertEquals(0, AppContext.getInstance().getResourceManager().getCacheSize());
		assertFalse(cached.exists());

		// A double tap opens About once: one Back returns to the settings.
		top(more).findViewById(R.id.LinearLayout_hundred_fragment_set_about).performClick();
		AppHost.tap(top(more).findViewById(R.id.LinearLayout_hundred_fragment_set_about));
		AppHost.run(300);
		// The About page shows about_version formatted with sys_version.
		assertTrue(AppHost.show("About", top(more)).contains(more.getString(R.string.about_version, more.getString(R.string.sys_version))));
		more.onBackPressed();
		AppHost.run(300);
		// After Back, the settings fragment still shows the stored choice.
		assertTrue(((RadioButton) top(more).findViewById(R.id.RadioButton_hundred_fragment_set_no_auto_play)).isChecked());

		AppHost.tap(top(more).findViewById(R.id.Button_fragment_set_quit_login_btn));
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2));
		AppHost.run(1000);
		// Logout clears the user, the share-weibo flag and the search history.
		assertFalse(login().isLoggedIn());
		assertTrue(AppContext.getInstance().getAccountManager().getUserManager().isEmpty());
		assertFalse(VideoRecordUtil.isShareWeibo(more));
		assertTrue(new SearchHistoryManager(more).loadHistory(SearchHistory.SEARCH_PROJECT).isEmpty());
		Intent next = AppHost.nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Logging out restarts MainActivity with jump_menu 1 and finishes More.
		assertEquals(1, next.getIntExtra("jump_menu", 0));
		assertTrue(more.isFinishing());
	}

	/** Writes a text into the feedback screen on top and taps its submit button. */
	private static void submit(Activity activity, String text) {
		// Works on the top fragment, so it serves both the suggestion page in More and
		// FeedBackActivity's report page.
		View screen = top(activity);
		((EditText) screen.findViewById(R.id.hundred_feedback_et)).setText(text);
		AppHost.tap(screen.findViewById(R.id.common_title_right_btn));
		AppHost.run(1500);
	}

	@Test
	public void aSuggestionFromTheSettingsReachesTheServer() throws Exception {
		AppHost.signIn("13900000022");
		Activity more = settings();
		AppHost.tap(top(more).findViewById(R.id.LinearLayout_hundred_fragment_set_suggestion));
		AppHost.run(300);
		// An empty text is refused with the empty-suggestion toast.
		submit(more, "");
		assertEquals(more.getString(R.string.hundred_suggest_empty_toast), AppHost.toast());
		submit(more, "more filters, please");
		assertEquals(more.getString(R.string.hundred_feedback_suggest_sucess), AppHost.toast());
	}

	@Test
	public void aReportOfAVideoReachesTheServer() throws Exception {
		AppHost.signIn("13900000023");
		// As a video's menu opens it (VideoListFragment, VideoDetailFragment): type 1 with the video's ids.
		Activity report = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class)
				.putExtra("type", 1).putExtra("report_project_id", "1").putExtra("report_video_id", "1"));
		AppHost.run(300);
		submit(report, "");
		assertEquals(report.getString(R.string.hundred_report_empty_toast), AppHost.toast());
		submit(report, "not a clip");
		assertEquals(report.getString(R.string.hundred_feedback_report_sucess), AppHost.toast());
	}
}
