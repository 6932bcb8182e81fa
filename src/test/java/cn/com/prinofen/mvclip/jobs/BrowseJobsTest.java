/*
 * Browses the app's content against the stub server. It covers the discovery feed with its banner
 * and paging, a video's inline and detail playback with comments, praise and follow, an activity
 * (label) page, and a project's detail. Each test creates its content with publish(), which calls
 * the app's ProjectManager as a logged-in owner and waits for each result through an Outcome
 * observer. Most tests then log out and sign in as a second number, so that praise, follow and
 * report act on someone else's video. Helpers locate things on screen: until() polls, texts() and
 * collect() gather visible text, feed(), rows() and firstRow() find list rows, and started() taps
 * a view and returns the intent it started.
 */
package cn.com.prinofen.mvclip.jobs;

import static cn.com.prinofen.mvclip.AppHost.await;
import static cn.com.prinofen.mvclip.AppHost.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.prinofen.mvclip.AppHost;
import cn.com.prinofen.mvclip.AppHost.Outcome;
import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.fragment.DiscoveryFragment;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.view.VideoPlayerView;
import cn.com.prinofen.mvclip.db.dao.LocalVideo;
import cn.com.prinofen.mvclip.logic.ProjectManager;
import cn.com.prinofen.mvclip.protocol.models.Project;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;
import stubs.server.StubServer;

/**
 * Browsing jobs from the app's start, against the stub server: the discovery feed, an activity
 * page, a video with its comments and a project's detail. The content to browse is
 * published first through the app's own ProjectManager by a logged-in user. The app's managers live as long as the
 * process and keep the first test's AppContext (LogicManager is built once), so the test that plays a downloaded video
 * runs first: later tests would download into the first test's cache and play from their own.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowseJobsTest {
	@BeforeClass
	public static void server() throws Exception {
		// Started once for the class, with no SMS-lifetime property.
		StubServer.startForApp();
	}

	/** Lets the app run until the condition holds (at most about 15 s); returns whether it does. */
	private static boolean until(BooleanSupplier condition) {
		// 150 rounds of 100 ms is about 15 s. The condition is checked once more on return, so one
		// met in the last round still counts.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			AppHost.run(100);
		}
		return condition.getAsBoolean();
	}

	/** The texts an activity shows. */
	private static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown also checks the ancestors, so text inside hidden subtrees is skipped. TextView
		// subclasses such as Button and EditText count too.
		if (view.isShown() && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		// The instanceof test in the loop condition ends the recursion at plain views.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** The launcher's way to the main screen. */
	private static Activity start() throws Exception {
		Activity main = AppHost.toMain();
		AppHost.run(500);
		return main;
	}

	/** The logged-in user creates a project and publishes one video into it, with a label. */
	private static void publish(Activity activity, String name, int label) throws Exception {
		ProjectManager projects = AppContext.getInstance().getAccountManager().getProjectManager();
		Outcome created = new Outcome(0);
		// The observer is added before the call so it cannot miss the result; await returns the
		// created project.
		projects.addObserver(created);
		projects.createProject(1, name, "one clip a day", 100, 1, AppHost.OPEN);
		Project project = (Project) await(projects, created);
		LocalVideo video = new LocalVideo();
		video.setVideopath(write(new File(activity.getCacheDir(), name + ".mp4"), "video bytes"));
		// The filtered path is the same as the raw path.
		video.setFiltervideopath(video.getVideopath());
		video.setThumbpath(write(new File(activity.getCacheDir(), name + ".jpg"), "thumb bytes"));
		// The project id comes back as a string and is parsed to an Integer; a non-numeric id
		// would throw NumberFormatException.
		video.setProjectid(Integer.valueOf(project.getProjectId()));
		video.setDescription(name + " day one");
		video.setRecordtime(System.currentTimeMillis());
		video.setPixelw(480);
		video.setPixelh(480);
		video.setBitrate(800);
		video.setLength(6);
		video.setShareflag(0);
		video.setLabel(label);
		// The publish call gets its own observer, created like the one for project creation, and
		// is awaited the same way.
		Outcome published = new Outcome(2);
		projects.addObserver(published);
		projects.publish(video, null);
		await(projects, published);
	}

	private static String write(File file, String content) throws Exception {
		// try-with-resources closes the stream before the path is returned.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes("UTF-8"));
		}
		return file.getPath();
	}

	/** The list of the discovery tab's child fragment ("hot" or "newest"). */
	private static ListView feed(Activity main, String tab) {
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (f instanceof DiscoveryFragment) {
				// The child fragment is found by its tag, "hot" or "newest".
				return (ListView) f.getChildFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.list_video);
			}
		}
		throw new AssertionError("no discovery tab");
	}

	/** The rows the list adapter holds, without header and footer. */
	private static int rows(ListView list) {
		// The cast only works while the list has a header or footer. The wrapped adapter's count
		// excludes them, so a feed with a banner header and six projects gives 6.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The view of the list's first project row. */
	private static View firstRow(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only project rows contain item_options_layout, so headers such as the banner are
			// skipped. Only rows that are currently laid out are searched.
			if (list.getChildAt(i).findViewById(R.id.item_options_layout) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no project row shown");
	}

	private static Intent started(View view) {
		AppHost.tap(view);
		// Returns null when the tap started nothing.
		return AppHost.nextStarted();
	}

	private static String shortName(Intent intent) {
		// The short name is relative to the package, such as ".activity.ProjectDetailActivity".
		return intent.getComponent().getShortClassName();
	}

	@Test
	public void discoveryFeedListsProjectsPagesOnAndItsRowsAct() throws Exception {
		Activity main = start();
		logIn(main, "13900000011");
		// Seven projects: one more than the six rows the first page shows, so swiping up must load
		// a second page.
		for (int i = 0; i < 7; i++) {
			publish(main, "feed" + i, 3);
		}
		// The owner logs out and another number signs in, so the rows belong to someone else and
		// can be followed.
		AppContext.getInstance().getAccountManager().getLoginLogic().logout(false);
		AppHost.signIn("13900000012");
		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_find));
		ListView hot = feed(main, "hot");
		assertTrue(until(() -> rows(hot) == 6));
		View banner = hot.findViewById(R.id.ui_recommend_activity_viewpager);
		assertEquals(1, ((ViewPager) banner).getAdapter().getCount());
		// The banner's first page starts a screen whose intent carries the running activity's
		// VideoLabel.
		VideoLabel underway = started(((ViewGroup) banner).getChildAt(0)).getParcelableExtra("label");
		assertEquals("百日挑战", underway.getName());
		// Swipes at most 20 times and stops as soon as the row count moves past 6.
		for (int i = 0; i < 20 && rows(hot) == 6; i++) {
			AppHost.swipeUp(hot);
			AppHost.run(200);
		}
		assertTrue(rows(hot) >= 7);
		AppHost.show("discovery-hot", main.getWindow().getDecorView());

		// Scrolls back to the top so firstRow finds the first project row.
		hot.setSelection(0);
		AppHost.run(300);
		View row = firstRow(hot);
		TextView owner = row.findViewById(R.id.item_personal_name);
		Activity user = AppHost.open(started(owner));
		assertEquals("UserSpaceActivity", user.getClass().getSimpleName());
		assertTrue(until(() -> texts(user).contains(owner.getText().toString())));
		assertEquals(".activity.ProjectDetailActivity", shortName(started(row.findViewById(R.id.item_video_4_list_04_layout))));
		assertEquals(".activity.VideoDetailActivity", shortName(started(row.findViewById(R.id.item_options_comment))));
		assertEquals(".activity.LabelActivity", shortName(started(row.findViewById(R.id.video_info_label_tv))));
		TextView like = (TextView) row.findViewById(R.id.item_options_like);
		String praises = like.getText().toString();
		// With no praise the button shows praise_text, otherwise the count. praise_text counts as
		// 0, the first tap shows "1", and the second tap restores the original text.
		int count = praises.equals(main.getString(R.string.praise_text)) ? 0 : Integer.parseInt(praises);
		AppHost.tap(like);
		AppHost.run(1000);
		assertEquals(String.valueOf(count + 1), like.getText().toString());
		AppHost.tap(like);
		AppHost.run(1000);
		assertEquals(praises, like.getText().toString());
		AppHost.tap(row.findViewById(R.id.item_project_concern_layout));
		// The row is looked up again, because the list may rebind after the follow; the follow
		// button is then gone.
		assertTrue(until(() -> firstRow(hot).findViewById(R.id.item_project_concern_layout).getVisibility() == View.GONE));
		AppHost.tap(row.findViewById(R.id.item_options_share));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		AppHost.tap(row.findViewById(R.id.item_options_more));
		// The first item of the more menu is the report, which opens FeedBackActivity with type 1.
		AppHost.pickItem(ShadowDialog.getLatestDialog(), 0);
		Intent report = AppHost.nextStarted();
		assertEquals(".activity.FeedBackActivity", report.getComponent().getShortClassName());
		assertEquals(1, report.getIntExtra("type", 0));

		AppHost.tap(main.findViewById(R.id.distory_newest_layout));
		ListView newest = feed(main, "newest");
		assertTrue(until(() -> rows(newest) == 6));
		AppHost.show("discovery-newest", main.getWindow().getDecorView());
	}

	/** The owner publishes a video; the viewer then signs in and finds it first in the newest tab. */
	private static View newestRow(Activity main, String owner, String viewer, String name) throws Exception {
		// The owner logs in and publishes, then logs out, and the viewer signs in.
		logIn(main, owner);
		publish(main, name, 3);
		AppContext.getInstance().getAccountManager().getLoginLogic().logout(false);
		AppHost.signIn(viewer);
		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_find));
		AppHost.tap(main.findViewById(R.id.distory_newest_layout));
		ListView newest = feed(main, "newest");
		assertTrue(until(() -> rows(newest) > 0));
		newest.setSelection(0);
		AppHost.run(300);
		// The newest tab lists the just-published project first.
		assertEquals(name, ((TextView) firstRow(newest).findViewById(R.id.item_personal_project_name)).getText().toString());
		return firstRow(newest);
	}

	/** The comments a video detail screen lists. */
	private static int comments(Activity detail) {
		return rows((ListView) detail.findViewById(R.id.fragment_video_detail_listview));
	}

	@Test
	public void aVideoPlaysInlineAndInDetailAndTakesCommentsPraiseAndFollow() throws Exception {
		Activity main = start();
		// auto_play 1 lets the inline player start on its own.
		main.getSharedPreferences("mvcp", 0).edit().putInt("auto_play", 1).commit();
		View row = newestRow(main, "13900000021", "13900000022", "watch");
		VideoPlayerView inline = row.findViewById(R.id.item_player_view);
		assertTrue(until(() -> inline.getController().isVideoPlaying()));
		// Switched to 2 before the detail opens, so the detail player waits for a tap.
		main.getSharedPreferences("mvcp", 0).edit().putInt("auto_play", 2).commit();
		AppHost.tap(row.findViewById(R.id.item_options_comment));
		Intent open = AppHost.nextStarted();
		Activity detail = AppHost.open(open);
		AppHost.run(1500);
		assertEquals("139****0021", ((TextView) detail.findViewById(R.id.item_personal_name)).getText().toString());
		assertEquals(0, comments(detail));

		VideoPlayerView player = detail.findViewById(R.id.video_detail_header_playerview);
		assertFalse(player.getController().isVideoPlaying());
		AppHost.tap(player);
		assertTrue(until(() -> player.getController().isVideoPlaying()));

		View send = detail.findViewById(R.id.fragment_video_detail_comment_btn);
		EditText edit = detail.findViewById(R.id.fragment_video_detail_edit);
		// Send stays disabled for an empty or whitespace-only text, and tapping it adds nothing.
		assertFalse(send.isEnabled());
		edit.setText("  ");
		assertFalse(send.isEnabled());
		AppHost.tap(send);
		assertEquals(0, comments(detail));
		edit.setText("nice clip");
		AppHost.tap(send);
		// The count rises at once; the success toast follows after the server's answer.
		assertEquals(1, comments(detail));
		AppHost.run(1000);
		assertEquals("评论发布成功", AppHost.toast());
		// Reopening the same intent loads a fresh screen from the server, which shows that the
		// comment was stored.
		Activity again = AppHost.open(open);
		AppHost.run(1500);
		assertEquals(1, comments(again));
		AppHost.show(again);

		ListView list = again.findViewById(R.id.fragment_video_detail_listview);
		// Position 1 counts the header, so the comment row is laid out for the delete button.
		list.setSelection(1);
		AppHost.run(300);
		AppHost.tap(list.findViewById(R.id.item_comment_list_delete));
		// In the delete confirm dialog, button2 confirms.
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2));
		AppHost.run(1000);
		assertEquals(0, comments(again));

		TextView like = again.findViewById(R.id.item_options_like);
		AppHost.tap(like);
		AppHost.run(1000);
		assertEquals("1", like.getText().toString());
		View follow = again.findViewById(R.id.item_personal_concern);
		AppHost.tap(follow);
		AppHost.run(1000);
		// A followed owner's button becomes INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, follow.getVisibility());
		// The server keeps both: a fresh screen shows them.
		Activity later = AppHost.open(open);
		// Polls the fresh screen until the server's praise count arrives.
		assertTrue(until(() -> "1".equals(((TextView) later.findViewById(R.id.item_options_like)).getText().toString())));
		assertEquals(View.INVISIBLE, later.findViewById(R.id.item_personal_concern).getVisibility());
	}

	@Test
	public void anOwnVideoDeletedFromTheFeedIsGoneFromItsDetail() throws Exception {
		Activity main = start();
		logIn(main, "13900000031");
		publish(main, "gone", 0);
		AppHost.tap(main.findViewById(R.id.ll_switch_view_page_find));
		AppHost.tap(main.findViewById(R.id.distory_newest_layout));
		AppHost.run(1500);
		ListView newest = feed(main, "newest");
		View row = firstRow(newest);
		AppHost.tap(row.findViewById(R.id.item_options_comment));
		// The detail intent is kept from before the delete so it can be opened afterwards.
		Intent detail = AppHost.nextStarted();
		AppHost.tap(row.findViewById(R.id.item_options_more));
		// On the owner's own video, the first item of the more menu deletes it, after a
		// confirmation.
		AppHost.pickItem(ShadowDialog.getLatestDialog(), 0);
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2));
		AppHost.run(1500);
		Activity gone = AppHost.open(detail);
		assertTrue(until(() -> texts(gone).contains("视频已被删除")));
	}

	@Test
	public void anActivityPageShowsItsVideosOffersJoinAndHistory() throws Exception {
		Activity main = start();
		View row = newestRow(main, "13900000041", "13900000042", "topic");
		AppHost.tap(row.findViewById(R.id.video_info_label_tv));
		Activity page = AppHost.open(AppHost.nextStarted());
		TextView description = page.findViewById(R.id.ui_label_videos_header_des_tv);
		assertTrue(until(() -> "Record one clip a day for a hundred days".equals(description.getText().toString())));
		ListView videos = page.findViewById(R.id.hundred_project_detail_listview);
		assertTrue(until(() -> rows(videos) > 0));
		AppHost.show(page);

		// Logged out, a follow on the page logs in with QQ there, and the list reloads: it shows a praise given meanwhile.
		String videoId = ((VideoPlayerView) firstRow(videos).findViewById(R.id.item_video_list_videoview)).getController().getVideo()
				.getVideoId();
		String session = "uid=" + AppContext.getInstance().getAccountManager().getUserManager().getUserId() + "&token="
				+ AppContext.getInstance().getAccountManager().getUserManager().getToken();
		AppContext.getInstance().getAccountManager().getLoginLogic().logout(false);
		// The praise goes straight to the API host, so the page still shows praise_text until it
		// reloads.
		HttpURLConnection praise = (HttpURLConnection) new URL(System.getProperty("mvclip.api.host")
				+ "/snsvideo/api/video/praise?clienttype=15&" + session + "&videoid=" + videoId).openConnection();
		assertEquals(200, praise.getResponseCode());
		// Closes the response stream after the status check.
		praise.getInputStream().close();
		TextView like = firstRow(videos).findViewById(R.id.item_options_like);
		assertEquals(page.getString(R.string.praise_text), like.getText().toString());
		AppHost.tap(firstRow(videos).findViewById(R.id.item_video_list_concern));
		// Following while logged out opens the login chooser; button5 is QQ. After the login the
		// list reloads and shows the praise as "1".
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button5));
		assertTrue(until(() -> "1".equals(((TextView) firstRow(videos).findViewById(R.id.item_options_like)).getText().toString())));

		AppHost.tap(page.findViewById(R.id.ui_label_videos_header_join));
		// In the join menu, item 0 opens recording and item 1 opens the album.
		AppHost.pickItem(ShadowDialog.getLatestDialog(), 0);
		assertEquals(".activity.VideoRecordActivity", AppHost.nextStarted().getComponent().getShortClassName());
		AppHost.tap(page.findViewById(R.id.ui_label_videos_header_join));
		AppHost.pickItem(ShadowDialog.getLatestDialog(), 1);
		assertEquals(".activity.ImageAlbumActivity", AppHost.nextStarted().getComponent().getShortClassName());

		// The right title button opens the activity history, which lists one finished activity.
		AppHost.tap(page.findViewById(R.id.common_title_right_btn));
		AppHost.run(500);
		ListView history = page.findViewById(R.id.fragment_acthistory_list_listview);
		assertTrue(until(() -> rows(history) == 1));
		AppHost.tap(history.findViewById(R.id.item_activity_history_list_imageview));
		VideoLabel finished = AppHost.nextStarted().getParcelableExtra("label");
		assertEquals("新年快乐", finished.getName());
	}

	@Test
	public void projectListsItsVideosOthersReportItItsOwnerRemovesIt() throws Exception {
		Activity main = start();
		View row = newestRow(main, "13900000051", "13900000052", "diary");
		AppHost.tap(row.findViewById(R.id.item_video_4_list_04_layout));
		// The project intent is kept so the same project can be reopened later as its owner.
		Intent open = AppHost.nextStarted();
		Activity project = AppHost.open(open);
		ListView videos = project.findViewById(R.id.hundred_project_detail_listview);
		assertTrue(until(() -> rows(videos) == 1));
		AppHost.show(project);
		AppHost.tap(project.findViewById(R.id.common_title_right_btn));
		// For a viewer, the first title-menu item shows the report field inside the project
		// screen.
		AppHost.pickItem(ShadowDialog.getLatestDialog(), 0);
		AppHost.run(500);
		assertTrue(project.findViewById(R.id.hundred_feedback_et).isShown());

		AppContext.getInstance().getAccountManager().getLoginLogic().logout(false);
		// The owner signs in again, so the same screen now offers removal.
		AppHost.signIn("13900000051");
		Activity own = AppHost.open(open);
		assertTrue(until(() -> rows((ListView) own.findViewById(R.id.hundred_project_detail_listview)) == 1));
		AppHost.tap(own.findViewById(R.id.common_title_right_btn));
		AppHost.pickItem(ShadowDialog.getLatestDialog(), 0);
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2));
		// After confirming, the project screen finishes.
		assertTrue(until(() -> own.isFinishing()));
		Activity gone = AppHost.open(open);
		AppHost.run(1500);
		// A fresh screen for the removed project lists no videos.
		assertEquals(0, rows((ListView) gone.findViewById(R.id.hundred_project_detail_listview)));
	}
}
