package cn.com.prinofen.mvclip.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import cn.com.prinofen.mvclip.AppHost;
import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.MessageActivity;
import cn.com.prinofen.mvclip.activity.MoreActivity;
import cn.com.prinofen.mvclip.activity.UserSpaceActivity;
import cn.com.prinofen.mvclip.activity.VideoDetailActivity;
import cn.com.prinofen.mvclip.activity.fragment.DiscoveryFragment;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.LoginDialog;
import cn.com.prinofen.mvclip.control.view.VideoPlayerView;
import cn.com.prinofen.mvclip.db.dao.LocalVideo;
import cn.com.prinofen.mvclip.logic.LogicManager;
import cn.com.prinofen.mvclip.protocol.models.Message;
import cn.com.prinofen.mvclip.protocol.models.Project;
import cn.com.prinofen.mvclip.services.InvalidService;
import stubs.server.StubServer;

/**
 * People jobs from the app's start: another
 * user's space with follow and unfollow, the follow and fan lists, my page with its uploads, the
 * messages screen, the message poll, screen tracking and the end of an invalid session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PeopleJobsTest {
	@BeforeClass
	public static void server() throws Exception {
		StubServer.startForApp();
	}

	/** The main screens a test opened; each test closes its own, as the app's managers outlive it. */
	private static final List<Activity> MAINS = new ArrayList<Activity>();

	/** The app's managers outlive a test in this JVM: each test starts logged out. */
	@Before
	public void loggedOut() {
		logic().getLoginLogic().logout(false);
	}

	@After
	public void closeMainScreens() {
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		for (Activity main : MAINS) {
			host.callActivityOnPause(main);
			host.callActivityOnStop(main);
			host.callActivityOnDestroy(main);
		}
		MAINS.clear();
	}

	private static LogicManager logic() {
		return AppContext.getInstance().getAccountManager();
	}

	/** Runs the app from its launcher to the main screen. */
	private static Activity main() throws Exception {
		Activity main = AppHost.toMain();
		MAINS.add(main);
		AppHost.run(500);
		return main;
	}

	/** Starts a request on a manager and waits for its result on the given proc. */
	private static Object await(ObserverRegistry manager, final int proc, Runnable request) {
		final Object[] result = new Object[2];
		StatusObserver observer = new StatusObserver() {
			@Override
			public void onStatusChanged(ObserverRegistry r, int id, byte component, byte status, Object extra) {
				if (component == proc && (status == 2 || status == 3)) {
					result[0] = status;
					result[1] = extra;
				}
			}
		};
		manager.addObserver(observer);
		request.run();
		for (int i = 0; i < 200 && result[0] == null; i++) {
			AppHost.run(50);
		}
		manager.removeObserver(observer);
		assertEquals("proc " + proc + ": " + result[1], (byte) 2, result[0]);
		return result[1];
	}

	/** A user who has logged in and created a public project; returns the project. */
	private static Project userWithProject(String mobile, final String name) throws Exception {
		AppHost.signIn(mobile);
		return (Project) await(logic().getProjectManager(), 0, new Runnable() {
			@Override
			public void run() {
				logic().getProjectManager().createProject(1, name, "", 100, 1, AppHost.OPEN);
			}
		});
	}

	/** A recorded clip of the logged-in user for a project, as the publish screen stores it. */
	private static LocalVideo clip(Activity activity, String projectId, String description) throws Exception {
		File video = new File(activity.getCacheDir(), description + ".mp4"), thumb = new File(activity.getCacheDir(), description + ".jpg");
		Files.write(video.toPath(), new byte[20000]);
		Files.write(thumb.toPath(), new byte[500]);
		LocalVideo clip = new LocalVideo();
		clip.setVideopath(video.getPath());
		clip.setFiltervideopath(video.getPath());
		clip.setThumbpath(thumb.getPath());
		clip.setProjectid(Integer.valueOf(projectId));
		clip.setUid(Integer.valueOf(logic().getLoginLogic().getUserId()));
		clip.setDescription(description);
		clip.setRecordtime(System.currentTimeMillis());
		clip.setLastmodifytime(System.currentTimeMillis());
		clip.setPixelw(480);
		clip.setPixelh(480);
		clip.setBitrate(800);
		clip.setLength(6);
		return clip;
	}

	/** Publishes a clip the way the publish screen does and waits until it is uploaded; returns its video id. */
	private static String publish(Activity activity, String projectId, String description) throws Exception {
		final LocalVideo clip = clip(activity, projectId, description);
		await(logic().getProjectManager(), 2, new Runnable() {
			@Override
			public void run() {
				logic().getLocalVideoManager().publishVideo(clip);
			}
		});
		return clip.getVideo().getVideoId();
	}

	private static List<String> texts(Activity activity, String name) throws Exception {
		return AppHost.show(name, activity.getWindow().getDecorView());
	}

	private static Intent userSpace(Activity from, String userId, String userName) {
		return new Intent(from, UserSpaceActivity.class).putExtra("user_id", userId).putExtra("user_name", userName)
				.putExtra("user_portrait", "");
	}

	/** The same user on another phone: calls the API with that user's session, outside this app. */
	private static void otherPhone(String[] session, String path, String params) throws Exception {
		URL url = new URL(System.getProperty("mvclip.api.host") + "/snsvideo/api/" + path + "?clienttype=15&uid=" + session[0]
				+ "&token=" + session[1] + "&" + params);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		assertEquals(200, connection.getResponseCode());
		connection.getInputStream().close();
	}

	private static String[] session() {
		return new String[] { logic().getUserManager().getUserId(), logic().getUserManager().getToken() };
	}

	/** The view of the discovery tab's newest feed. */
	private static View newest(Activity main) {
		for (Fragment tab : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (tab instanceof DiscoveryFragment) {
				return tab.getChildFragmentManager().findFragmentByTag("newest").getView();
			}
		}
		throw new AssertionError("no discovery tab");
	}

	private static boolean loginOffered() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof LoginDialog && dialog.isShowing();
	}

	private static ListView messageList(Activity messages, String tab) {
		Fragment screen = ((FragmentActivity) messages).getSupportFragmentManager().getFragments().get(0);
		return screen.getChildFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.message_listview);
	}

	/** The rows a list's adapter holds, without its header and footer. */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static boolean contains(List<String> texts, String part) {
		for (String text : texts) {
			if (text.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** Long-presses the list row at an adapter position, as a finger held on it. */
	private static void longPress(ListView list, int position) {
		int at = position + list.getHeaderViewsCount();
		list.getOnItemLongClickListener().onItemLongClick(list, null, at, list.getItemIdAtPosition(at));
		AppHost.run(100);
	}

	@Test
	public void userSpaceFollowsAndUnfollows() throws Exception {
		Activity main = main();
		Project project = userWithProject("13900000081", "百日跑步");
		String other = project.getUserId(), otherName = logic().getUserManager().getUserName();
		logic().getLoginLogic().logout(false);
		AppHost.signIn("13900000082");
		String me = logic().getUserManager().getUserName();

		Activity space = AppHost.open(userSpace(main, other, otherName));
		AppHost.run(1000);
		List<String> shown = AppHost.show(space);
		assertTrue(shown.contains(otherName));
		assertTrue(shown.contains("百日跑步"));
		assertTrue(shown.contains("+关注"));
		View follow = space.findViewById(R.id.user_space_title_view_concern_layout);
		AppHost.tap(follow);
		AppHost.run(1000);
		assertTrue(texts(space, "followed").contains("已关注"));

		// my page's second tab shows the followed user's projects
		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_self));
		AppHost.run(500);
		assertFalse(texts(main, "me-projects").contains("百日跑步"));
		AppHost.tap(main.findViewById(R.id.scroll_title_view_concern));
		AppHost.run(1000);
		assertTrue(texts(main, "me-followed-projects").contains("百日跑步"));

		// my page, More, follows (type 0) lists the followed user
		AppHost.tap(main.findViewById(R.id.scroll_title_view_more));
		Activity more = AppHost.open(AppHost.nextStarted());
		AppHost.run(500);
		AppHost.tap(more.findViewById(R.id.LinearLayout_hundred_fragment_more_interest));
		AppHost.run(1000);
		List<String> follows = texts(more, "follows");
		assertTrue(follows.contains(otherName));
		assertFalse(follows.contains(me));

		AppHost.tap(follow);
		AppHost.run(1000);
		assertTrue(texts(space, "unfollowed").contains("+关注"));
		AppHost.tap(follow);
		AppHost.run(1000);

		// the followed user's fans (type 1) list the follower
		logic().getLoginLogic().logout(false);
		AppHost.signIn("13900000081");
		more = AppHost.open(new Intent(main, MoreActivity.class));
		AppHost.run(500);
		AppHost.tap(more.findViewById(R.id.LinearLayout_hundred_fragment_more_fans));
		AppHost.run(1000);
		assertTrue(texts(more, "fans").contains(me));
	}

	/** Logged out, a user's space opened from a feed row shows the user; a follow tapped there is sent after the login. */
	@Test
	public void guestFollowsFromUserSpaceAfterLogin() throws Exception {
		Activity main = main();
		Project project = userWithProject("13900000151", "百日游泳");
		publish(main, project.getProjectId(), "swim");
		String otherName = logic().getUserManager().getUserName();
		logic().getLoginLogic().logout(false);
		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_find));
		AppHost.tap(main.findViewById(R.id.distory_newest_layout));
		AppHost.run(1500);
		TextView owner = newest(main).findViewById(R.id.item_personal_name);
		assertEquals(otherName, owner.getText().toString());
		AppHost.tap(owner);
		Activity space = AppHost.open(AppHost.nextStarted());
		AppHost.run(1000);
		assertTrue(texts(space, "guest-space").contains("+关注"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		AppHost.tap(space.findViewById(R.id.user_space_title_view_concern_layout));
		assertTrue(loginOffered());
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
		AppHost.run(2000);
		assertTrue(logic().getLoginLogic().isLoggedIn());
		assertTrue(texts(space, "guest-followed").contains("已关注"));
		Activity again = AppHost.open(userSpace(main, project.getUserId(), otherName));
		AppHost.run(1000);
		assertTrue(texts(again, "followed-on-server").contains("已关注"));
	}

	/** A follow or unfollow made on another phone meanwhile: the server answers 213, which counts as done. */
	@Test
	public void followStateAlreadyChangedElsewhere() throws Exception {
		Activity main = main();
		AppHost.signIn("13900000083");
		String other = logic().getUserManager().getUserId(), otherName = logic().getUserManager().getUserName();
		logic().getLoginLogic().logout(false);
		AppHost.signIn("13900000084");
		String[] myOtherPhone = session();
		Activity space = AppHost.open(userSpace(main, other, otherName));
		AppHost.run(1000);
		View follow = space.findViewById(R.id.user_space_title_view_concern_layout);

		otherPhone(myOtherPhone, "v2/user/concern", "concerneduid=" + other);
		AppHost.tap(follow);
		AppHost.run(1000);
		assertTrue(texts(space, "followed-twice").contains("已关注"));

		otherPhone(myOtherPhone, "user/cancelconcern", "concerneduid=" + other);
		AppHost.tap(follow);
		AppHost.run(1000);
		assertTrue(texts(space, "unfollowed-twice").contains("+关注"));
	}

	@Test
	public void myPage() throws Exception {
		Activity main = main();
		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_self));
		AppHost.run(500);
		List<String> loggedOut = texts(main, "me-loggedout");
		assertTrue(loggedOut.contains(main.getString(R.string.login_dialog_title)));
		assertTrue(loggedOut.contains("点击登录"));
		AppHost.tap(main.findViewById(R.id.user_name));
		assertTrue(loginOffered());
		ShadowDialog.getLatestDialog().dismiss();

		Project project = userWithProject("13900000091", "百日读书");
		final LocalVideo clip = clip(main, project.getProjectId(), "day1");
		logic().getLocalVideoManager().publishVideo(clip);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(110));
		View cancel = main.findViewById(R.id.item_video_publish_cancel);
		assertNotNull(cancel);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.item_video_publish_progress).getVisibility());
		AppHost.tap(cancel);
		AppHost.run(300);
		View retry = main.findViewById(R.id.item_video_publish_retry);
		assertEquals(View.VISIBLE, retry.getVisibility());
		texts(main, "me-cancelled");
		AppHost.tap(retry);
		AppHost.run(2500);
		List<String> shown = texts(main, "me-published");
		assertTrue(shown.contains("百日读书"));
		assertTrue(shown.contains("day1"));

		AppHost.tap(main.findViewById(R.id.scroll_title_view_message));
		assertEquals(MessageActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
		AppHost.tap(main.findViewById(R.id.scroll_title_view_more));
		assertEquals(MoreActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void messages() throws Exception {
		Activity main = main();
		Project project = userWithProject("13900000101", "百日画画");
		final String owner = project.getUserId();
		final String videoId = publish(main, project.getProjectId(), "sketch");
		logic().getLoginLogic().logout(false);
		AppHost.signIn("13900000102");
		await(logic().getCommentManager(), 8, new Runnable() {
			@Override
			public void run() {
				logic().getCommentManager().submitComment(videoId, "", "", "nice lines", AppHost.OPEN);
			}
		});
		await(logic().getUserManager(), 4, new Runnable() {
			@Override
			public void run() {
				logic().getUserManager().follow(owner, AppHost.OPEN);
			}
		});
		logic().getLoginLogic().logout(false);
		AppHost.signIn("13900000101");

		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_self));
		AppHost.run(500);
		AppHost.tap(main.findViewById(R.id.scroll_title_view_message));
		Activity messages = AppHost.open(AppHost.nextStarted());
		AppHost.run(1500);
		List<String> shown = AppHost.show(messages);
		assertTrue(contains(shown, "nice lines"));
		assertTrue(contains(shown, "关注了你"));

		// a comment message opens its video
		ListView comments = messageList(messages, "comment");
		comments.performItemClick(null, comments.getHeaderViewsCount(), 0);
		Intent video = AppHost.nextStarted();
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(videoId, video.getStringExtra("VIDEO_ID"));

		// a long press deletes that one message, on the server too
		longPress(comments, 0);
		AppHost.pickItem(ShadowDialog.getLatestDialog(), 0);
		AppHost.run(1000);
		assertFalse(contains(texts(messages, "comment-deleted"), "nice lines"));
		assertEquals(0, rows(comments));

		// the notices tab is cleared with the title's clear button
		AppHost.tap(messages.findViewById(R.id.tab_notify));
		AppHost.run(500);
		AppHost.tap(messages.findViewById(R.id.common_title_right_btn));
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
		AppHost.run(1000);
		assertFalse(contains(texts(messages, "notices-cleared"), "关注了你"));
		Activity again = AppHost.open(new Intent(main, MessageActivity.class));
		AppHost.run(1500);
		List<String> after = AppHost.show(again);
		assertFalse(contains(after, "nice lines"));
		assertFalse(contains(after, "关注了你"));
	}

	/** More than a page of comments: scrolling on loads the next comments, not the notices. */
	@Test
	public void messagesPageOnWithinTheirTab() throws Exception {
		Activity main = main();
		Project project = userWithProject("13900000131", "百日练字");
		String videoId = publish(main, project.getProjectId(), "letters");
		logic().getLoginLogic().logout(false);
		AppHost.signIn("13900000132");
		String[] fanPhone = session();
		for (int i = 1; i <= 21; i++) {
			otherPhone(fanPhone, "videocomment/create", "videoid=" + videoId + "&comment=c" + i);
		}
		otherPhone(fanPhone, "v2/user/concern", "concerneduid=" + project.getUserId());
		logic().getLoginLogic().logout(false);
		AppHost.signIn("13900000131");

		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_self));
		AppHost.tap(main.findViewById(R.id.scroll_title_view_message));
		Activity messages = AppHost.open(AppHost.nextStarted());
		AppHost.run(1500);
		ListView comments = messageList(messages, "comment");
		assertEquals(20, rows(comments));
		for (int i = 0; i < 20 && rows(comments) == 20; i++) {
			AppHost.swipeUp(comments);
			AppHost.run(200);
		}
		assertEquals(21, rows(comments));
		assertTrue(((Message) comments.getItemAtPosition(comments.getHeaderViewsCount() + 20)).getContent().endsWith("c1"));
	}

	/** Notices already cleared on another phone: the server answers 207, and the clear still empties the tab. */
	@Test
	public void messagesClearedElsewhere() throws Exception {
		Activity main = main();
		AppHost.signIn("13900000141");
		String me = logic().getUserManager().getUserId();
		String[] myOtherPhone = session();
		logic().getLoginLogic().logout(false);
		AppHost.signIn("13900000142");
		otherPhone(session(), "v2/user/concern", "concerneduid=" + me);
		logic().getLoginLogic().logout(false);
		AppHost.signIn("13900000141");

		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_self));
		AppHost.tap(main.findViewById(R.id.scroll_title_view_message));
		Activity messages = AppHost.open(AppHost.nextStarted());
		AppHost.run(1500);
		assertTrue(contains(texts(messages, "notice"), "关注了你"));
		otherPhone(myOtherPhone, "user/removeallmsg", "category=1");
		AppHost.tap(messages.findViewById(R.id.tab_notify));
		AppHost.run(500);
		AppHost.tap(messages.findViewById(R.id.common_title_right_btn));
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
		AppHost.run(1000);
		assertFalse(contains(texts(messages, "notice-cleared-twice"), "关注了你"));
	}

	/** A reply with code 201 (the server no longer knows the session) ends it, offers the login again and my page shows its login prompt. */
	@Test
	public void invalidSessionLogsOut() throws Exception {
		Activity main = main();
		AppHost.signIn("13900000111");
		View me = main.findViewById(R.id.ll_switch_view_page_self);
		AppHost.tap(me);
		AppHost.run(500);
		int port = URI.create(StubServer.startForApp()).getPort();
		StubServer.stop();
		StubServer.start(port); // restarted, the server has forgotten every session
		AppHost.tap(me); // tapping the shown tab again reloads my projects
		AppHost.run(1000);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(InvalidService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(InvalidService.class, service).create().startCommand(0, 1);
		AppHost.run(200);
		assertFalse(logic().getLoginLogic().isLoggedIn());
		assertTrue(loginOffered());
		ShadowDialog.getLatestDialog().dismiss();
		List<String> shown = texts(main, "me-invalidated");
		assertTrue(shown.contains(main.getString(R.string.login_dialog_title)));
		assertTrue(shown.contains("点击登录"));
	}

	/**
	 * Background work while the app runs: the alarm polls the new-message count and the badge on my
	 * page follows it; the screen going off stops the video playing. The app's managers are built
	 * once a process, with the first test's context (its alarm service and receivers), so this test
	 * runs first (the tests run in name order).
	 */
	@Test
	public void backgroundPollAndScreenTracking() throws Exception {
		Activity main = main();
		Project project = userWithProject("13900000121", "百日散步");
		publish(main, project.getProjectId(), "walk");
		String[] followerPhone = session();
		logic().getLoginLogic().logout(false);
		AppHost.signIn("13900000122");
		String me = logic().getUserManager().getUserId();
		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_self));
		ShadowAlarmManager.setAutoSchedule(true);
		// the user leaves the app and comes back: polling starts
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppHost.run(1000);
		TextView badge = main.findViewById(R.id.scroll_title_view_new_message_tip);
		assertEquals(View.GONE, badge.getVisibility());

		otherPhone(followerPhone, "v2/user/concern", "concerneduid=" + me);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // a minute later the alarm polls again
		AppHost.run(1000);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(" 1 ", badge.getText().toString());

		// a video playing in the newest feed stops when the screen goes off
		main.getSharedPreferences("mvcp", 0).edit().putInt("auto_play", 1).commit();
		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_find));
		AppHost.tap(main.findViewById(R.id.distory_newest_layout));
		AppHost.run(1500);
		VideoPlayerView player = newest(main).findViewById(R.id.item_player_view);
		for (int i = 0; i < 100 && !player.getController().isVideoPlaying(); i++) {
			AppHost.run(100);
		}
		assertTrue(player.getController().isVideoPlaying());
		main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AppHost.run(300);
		assertFalse(player.getController().isVideoPlaying());
	}
}
