/*
 * Drives the app's edit and publish flows against a stub server. It covers editing a recorded clip
 * with a theme, music and decorations, publishing into a new project, publishing while logged out,
 * a failed upload, the drafts box, sending and saving, and sharing to each target. The helpers
 * chain: recorder() starts the app and may sign in, editor() records 4.5 s and opens the editor,
 * publisher() confirms the edit to reach the publish screen, and publishToProject() completes a
 * publish. Results are read from the screens, from the local video list and from the stub server's
 * API through api(). The static field main carries the main screen from recorder() to the test,
 * and close() resets process state after each test.
 */
package cn.com.prinofen.mvclip.jobs;

import static cn.com.prinofen.mvclip.AppHost.click;
import static cn.com.prinofen.mvclip.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import cn.com.prinofen.mvclip.activity.fragment.CreateProjectFragment;
import cn.com.prinofen.mvclip.activity_model.LocalMusicLoader;
import cn.com.prinofen.mvclip.control.view.VideoInfo;
import cn.com.prinofen.mvclip.activity.fragment.DraftsBoxFragment;
import cn.com.prinofen.mvclip.db.dao.LocalVideo;
import cn.com.prinofen.mvclip.activity.fragment.LabelListFragment;
import cn.com.prinofen.mvclip.activity.fragment.SelectProjectFragment;
import cn.com.prinofen.mvclip.AppHost;
import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import stubs.server.StubServer;

/**
 * The edit and publish jobs: edit, publish, send and save, share, drafts. The test of a failed upload
 * stops the server and starts a new one that has forgotten the accounts, so it runs last.
 */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class EditPublishJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// The server is started once for the class; uploadFailureOffersRetry stops it and restarts
		// it on the same port.
		StubServer.startForApp();
	}

	/**
	 * Ends the app's process: the session ends and the managers (LogicManager, built once a process) are built anew on
	 * the next test's application, as at a new start, instead of sending through the ended one's.
	 */
	@After
	public void close() throws Exception {
		AppHost.closeAll();
		AppContext.getInstance().getAccountManager().getLoginLogic().clear();
		java.lang.reflect.Field logic = cn.com.prinofen.mvclip.logic.LogicManager.class.getDeclaredField("instance");
		logic.setAccessible(true);
		// The null owner is allowed because the field is static, so this clears the single shared
		// instance.
		logic.set(null, null);
	}

	/**
	 * Holds the main screen of the current test, set by recorder(); tests read it after a flow has
	 * returned there, and close() leaves it as it is.
	 */
	private static Activity main;

	/**
	 * Starts the app, logs in with this number (none: stays logged out) and shows "me", then records a 4.5 s clip
	 * from the create tab and goes on to the editor.
	 */
	private static Activity editor(String mobile) throws Exception {
		Activity record = recorder(mobile);
		// A 4.5 s press is past the recorder's 4 s minimum, so next is enabled.
		AppHost.press(record.findViewById(R.id.video_record_btn), 4500);
		AppHost.tap(record.findViewById(R.id.video_record_next));
		return AppHost.open(awaitStarted());
	}

	/** Starts the app, logs in with this number (none: stays logged out) and opens the recorder from the create tab. */
	private static Activity recorder(String mobile) throws Exception {
		main = AppHost.toMain();
		AppHost.run(500);
		// With a number, the helper signs in and switches to the self tab before recording; with
		// null, nothing is signed in.
		if (mobile != null) {
			AppHost.signIn(mobile);
			AppHost.tap(main.findViewById(R.id.ll_switch_view_page_self));
			AppHost.run(500);
		}
		AppHost.tap(main.findViewById(R.id.video_record_btn));
		Activity record = AppHost.open(AppHost.nextStarted());
		AppHost.run(1000);
		return record;
	}

	/** A GET of the stub server's API, as JSON. */
	private static com.alibaba.fastjson.JSONObject api(String path) throws Exception {
		// startForApp supplies the base URL of the server, the path is appended under
		// /snsvideo/api/, and the whole body is read as UTF-8.
		java.net.URL url = new java.net.URL(StubServer.startForApp() + "/snsvideo/api/" + path);
		try (java.io.InputStream in = url.openStream()) {
			return com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** The first view under root that shows this text. */
	private static TextView text(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((android.view.ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Polls for the next started intent up to 100 times with 100 ms of run time each, about 10 s,
	 * and returns null if nothing started.
	 */
	private static Intent awaitStarted() {
		Intent started = null;
		for (int i = 0; i < 100 && started == null; i++) {
			AppHost.run(100);
			started = AppHost.nextStarted();
		}
		return started;
	}

	/** Finishes an activity that the app opened for a result and hands the result to the one that asked. */
	private static void returnResult(Activity from, Activity to, int request) {
		// The asking activity's request is popped here, so the helper that opened the activity
		// must only have peeked at it; the request code must match, for example 10 for music.
		assertTrue(from.isFinishing());
		org.robolectric.shadows.ShadowActivity shadow = shadowOf(from);
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(to).getNextStartedActivityForResult();
		assertEquals(request, asked.requestCode);
		shadowOf(to).receiveResult(asked.intent, shadow.getResultCode(), shadow.getResultIntent());
		AppHost.run(200);
	}

	/** Opens the editor's music screen, picks the song of this title on this tab and returns the file handed back. */
	private static String music(Activity edit, int tab, String title) throws Exception {
		return music(edit, tab, title, 0);
	}

	/** As music(edit, tab, title), then opens the other tab (unless 0) before finishing. */
	private static String music(Activity edit, int tab, String title, int thenTab) throws Exception {
		AppHost.tap(edit.findViewById(R.id.video_music_btn));
		// Peeking leaves the request queued, so returnResult can take it and check code 10.
		Activity sound = AppHost.open(shadowOf(edit).peekNextStartedActivityForResult().intent);
		AppHost.run(500);
		AppHost.tap(sound.findViewById(tab));
		// The library tab shows the phone's songs in one list, and any other tab uses the history
		// list.
		ListView songs = sound.findViewById(tab == R.id.local_library ? R.id.local_music_list : R.id.local_music_hostory_list);
		int row = 0;
		// Rows are scanned from 0 until one's name equals title.
		while (!title.equals(((LocalMusicLoader.LocalMusic) songs.getAdapter().getItem(row)).getName())) {
			row++;
		}
		songs.performItemClick(songs.getAdapter().getView(row, null, songs), row, row);
		AppHost.run(3000); // a soundtrack of the server is downloaded and unpacked meanwhile
		if (thenTab != 0) {
			AppHost.tap(sound.findViewById(thenTab));
		}
		AppHost.tap(sound.findViewById(R.id.common_title_right_btn));
		AppHost.run(1000);
		returnResult(sound, edit, 10);
		// The soundtrack_url extra comes from the result the music screen set; the first call in
		// editThemeMusicDecorationThenPublish expects null.
		return shadowOf(sound).getResultIntent().getStringExtra("soundtrack_url");
	}

	/** Opens the editor's decorations and picks the one of this name, which is downloaded first. */
	private static void decorate(Activity edit, String name) throws Exception {
		AppHost.tap(edit.findViewById(R.id.video_decorate_btn));
		Activity decorate = AppHost.open(shadowOf(edit).peekNextStartedActivityForResult().intent);
		AppHost.run(3000);
		android.widget.GridView decorations = decorate.findViewById(R.id.video_decorate_list);
		int cell = 0; // headers are cells too, with no item
		// Cells are skipped until one holds a VideoInfo whose author equals name.
		while (!(decorations.getAdapter().getItem(cell) instanceof VideoInfo)
				|| !name.equals(((VideoInfo) decorations.getAdapter().getItem(cell)).getAuthor())) {
			cell++;
		}
		decorations.performItemClick(decorations.getAdapter().getView(cell, null, decorations), cell, cell);
		// Three seconds cover the download of the chosen decoration before its result goes back
		// with request code 11.
		AppHost.run(3000);
		returnResult(decorate, edit, 11);
	}

	@Test
	public void editThemeMusicDecorationThenPublish() throws Exception {
		Activity edit = editor(null);
		AppHost.run(1000);
		// Theme 1 is touched at its centre, so the publish item must report themePos 1.
		android.view.ViewGroup themes = edit.findViewById(R.id.themelistview);
		View sunny = themes.getChildAt(1);
		long now = android.os.SystemClock.uptimeMillis();
		float x = sunny.getLeft() + sunny.getWidth() / 2f, y = sunny.getTop() + sunny.getHeight() / 2f;
		themes.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		themes.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		AppHost.run(500);
		// a song on the phone, then a soundtrack that the server serves, downloaded
		File music = new File(Environment.getExternalStorageDirectory(), "Music/song.m4a");
		music.getParentFile().mkdirs();
		java.nio.file.Files.copy(new File(edit.getIntent().getStringExtra("path")).toPath(), music.toPath());
		AppHost.serve(cn.com.prinofen.mvclip.services.LocalMusicService.class);
		// Here the soundtrack is picked and the library tab opened before finishing, so no song is
		// handed back.
		assertEquals("a soundtrack picked, then the library opened with no song chosen: none", null,
				music(edit, R.id.music_history, "chimes.wav", R.id.local_library));
		assertTrue("the song, cut", new File(music(edit, R.id.local_library, "song")).length() > 0);
		// The last music pick is the soundtrack, so it is the one the publish item must carry as
		// musicUrl.
		String chimes = music(edit, R.id.music_history, "chimes.wav");
		// The soundtrack's file is compared by length with the file the stub server serves.
		assertEquals("the soundtrack, cut", new File("stubs/server/data/templates/61/chimes.wav").length(), new File(chimes).length());
		// a watermark, then a frame, each downloaded
		decorate(edit, "Stamp");
		assertNotNull(((cn.com.prinofen.mvclip.control.view.SingleFingerView) edit.findViewById(R.id.video_edit_cartoonview))
				.getImageView().getDrawable());
		// The frame is picked after the watermark, so decoType reports the frame as 2.
		decorate(edit, "Border");
		assertNotNull(((android.widget.ImageView) edit.findViewById(R.id.video_edit_bgImage)).getDrawable());
		// The silencer turns the original sound off and announces this by a toast.
		AppHost.tap(edit.findViewById(R.id.video_edit_silencer));
		assertEquals(edit.getString(R.string.close_ori_voice), ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast()
				.getView().findViewById(R.id.toast_text)).getText().toString());
		AppHost.tap(edit.findViewById(R.id.common_title_right_btn));
		Intent publish = awaitStarted();
		assertEquals("cn.com.prinofen.mvclip.activity.VideoPublishFragmentActivity", publish.getComponent().getClassName());
		// The publish screen receives the edit as JSON in the EDITITEM extra.
		com.alibaba.fastjson.JSONObject item = com.alibaba.fastjson.JSON.parseObject(publish.getStringExtra("EDITITEM"));
		assertEquals(chimes, item.getString("musicUrl"));
		assertEquals(1, item.getIntValue("themePos"));
		assertEquals("a frame", 2, item.getIntValue("decoType"));
	}

	/** The edited clip, saved: the publish screen that the editor opens. */
	private static Activity publisher(String mobile) throws Exception {
		Activity edit = editor(mobile);
		AppHost.run(500);
		AppHost.tap(edit.findViewById(R.id.common_title_right_btn));
		Activity publish = AppHost.open(awaitStarted());
		AppHost.run(1000);
		return publish;
	}

	/**
	 * Records, edits and publishes a clip with the label "日常" into a new project "Daily" as this user; returns the
	 * project's id once the upload is through.
	 */
	private static long publishToProject(String mobile) throws Exception {
		Activity publish = publisher(mobile);
		// The label is chosen in the label list fragment, then a new project is created from the
		// project chooser through its right button.
		AppHost.tap(publish.findViewById(R.id.video_publish_video_label));
		AppHost.tap(text(shown(publish, LabelListFragment.class), "日常"));
		assertEquals("日常", ((TextView) publish.findViewById(R.id.video_publish_video_label)).getText().toString());
		AppHost.tap(publish.findViewById(R.id.video_publish_choose_project));
		View select = shown(publish, SelectProjectFragment.class);
		AppHost.tap(select.findViewById(R.id.common_title_right_btn));
		View create = shown(publish, CreateProjectFragment.class);
		((TextView) create.findViewById(R.id.create_project_edit_info)).setText("Daily");
		AppHost.tap(create.findViewById(R.id.common_title_right_btn));
		AppHost.run(1500);
		((TextView) publish.findViewById(R.id.et_video_publish_description)).setText("first day");
		AppHost.tap(publish.findViewById(R.id.video_publish_button));
		// The project id is read from the local video record right after the tap, before the
		// upload has run.
		long project = AppContext.getInstance().getAccountManager().getLocalVideoManager().getVideoList().get(0).getProjectid();
		Intent me = AppHost.nextStarted();
		assertEquals("cn.com.prinofen.mvclip.activity.MainActivity", me.getComponent().getClassName());
		// Publishing goes back to main with jump_menu 0 and finishes the publish screen; the 5 s
		// run afterwards lets the upload complete.
		assertEquals(0, me.getIntExtra("jump_menu", -1));
		assertTrue(publish.isFinishing());
		AppHost.run(5000);
		return project;
	}

	@Test
	public void publishWithLabelAndProjectUploadsIntoTheProject() throws Exception {
		long project = publishToProject("13900000161");
		// The stub server must list exactly the one uploaded video in the project, with the typed
		// description and the chosen label.
		com.alibaba.fastjson.JSONArray videos = api("video/getlist?clienttype=15&projectid=" + project).getJSONObject("data")
				.getJSONArray("videos");
		assertEquals(1, videos.size());
		assertEquals("first day", videos.getJSONObject(0).getString("description"));
		assertEquals("日常", videos.getJSONObject(0).getJSONObject("labelDetail").getString("name"));
		assertNotNull("shown on my page", text(main.getWindow().getDecorView(), "first day"));
	}

	@Test
	public void publishLoggedOutCutsDescriptionAsksLoginAndKeepsDraft() throws Exception {
		Activity publish = publisher(null);
		TextView description = publish.findViewById(R.id.et_video_publish_description);
		// 150 letters are typed, and the field must keep 140 of them and toast the limit.
		description.setText(new String(new char[150]).replace('\0', 'a'));
		assertEquals(140, description.getText().length());
		assertEquals(publish.getString(R.string.video_publish_video_info_limit), AppHost.toast());
		AppHost.tap(publish.findViewById(R.id.video_publish_button));
		// Logged out, publishing shows a login dialog and starts nothing.
		assertTrue("login chooser", org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, AppHost.nextStarted());
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
		// a cover, a preview, then a draft: none needs a login
		AppHost.tap(publish.findViewById(R.id.video_pulish_cover));
		Activity cover = AppHost.open(shadowOf(publish).peekNextStartedActivityForResult().intent);
		AppHost.run(1000);
		AppHost.tap(cover.findViewById(R.id.common_title_right_btn));
		// The cover screen returns to the publish screen with request code 35.
		returnResult(cover, publish, 35);
		AppHost.tap(publish.findViewById(R.id.video_publish_video_screenshot));
		Intent play = AppHost.nextStarted();
		assertEquals("cn.com.prinofen.mvclip.activity.VideoPlayActivity", play.getComponent().getClassName());
		AppHost.open(play);
		AppHost.run(500);
		AppHost.back(publish); // the leave menu, dismissed: the screen stays as it was
		org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
		AppHost.run(500);
		AppHost.tap(publish.findViewById(R.id.video_publish_save_draft));
		AppHost.run(1500);
		java.util.List<LocalVideo> drafts = AppContext.getInstance().getAccountManager().getLocalVideoManager().getVideoList();
		assertEquals(1, drafts.size());
		assertEquals(140, drafts.get(0).getDescription().length());
		// The draft must keep the cut description, a non-empty png cover and the filtered video.
		assertTrue("the chosen cover", drafts.get(0).getThumbpath().endsWith(".png") && new File(drafts.get(0).getThumbpath()).length() > 0);
		assertTrue(new File(drafts.get(0).getFiltervideopath()).length() > 0);

	}

	@Test
	public void uploadFailureOffersRetry() throws Exception {
		Activity publish = publisher("13900000162");
		// The base URL is kept so the server can restart on its port: for a URL ending in :8080,
		// the text after the last colon parses to 8080.
		String url = StubServer.startForApp();
		StubServer.stop(); // the server goes away: the upload fails
		try {
			AppHost.tap(publish.findViewById(R.id.video_publish_button));
			AppHost.run(4000);
		} finally {
			// The restart sits in finally, so the server comes back even when the tap or the run
			// throws.
			StubServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
		}
		// The retry control is looked up on main, where the failed upload is listed.
		View retry = main.findViewById(R.id.item_video_publish_retry);
		assertTrue(retry.isShown());
	}

	@Test
	public void draftsBoxEditsAndDeletesADraft() throws Exception {
		Activity record = recorder("13900000163");
		// Two 2.2 s segments are saved as a draft with two clips.
		AppHost.press(record.findViewById(R.id.video_record_btn), 2200);
		AppHost.press(record.findViewById(R.id.video_record_btn), 2200);
		AppHost.tap(record.findViewById(R.id.video_save));
		AppHost.run(1500);
		AppHost.tap(main.findViewById(R.id.scroll_title_view_more));
		Activity more = AppHost.open(AppHost.nextStarted());
		AppHost.tap(more.findViewById(R.id.LinearLayout_hundred_fragment_more_draft));
		ListView drafts = shown(more, DraftsBoxFragment.class).findViewById(R.id.list_video_drafts);
		assertEquals(1, drafts.getAdapter().getCount());
		String[] clips = ((LocalVideo) drafts.getAdapter().getItem(0)).getVideopath().split(";");
		assertEquals(2, clips.length);
		// Opening a draft must merge its clips into one file and delete the segment files; the
		// editor gets 4 as its CANNELACTIVIT extra.
		click(drafts, 0);
		Intent edit = awaitStarted();
		assertEquals("cn.com.prinofen.mvclip.activity.VideoEditActivity", edit.getComponent().getClassName());
		assertEquals(4, edit.getIntExtra("CANNELACTIVIT", 0));
		File merged = new File(edit.getStringExtra("path"));
		assertTrue(merged.length() > 0);
		assertTrue("the clips are merged away", !new File(clips[0]).exists() && !new File(clips[1]).exists());
		AppHost.run(1000);
		// The long click is sent straight to the listener, and item 0 of the dialog it shows must
		// delete the draft, its record and its merged file.
		drafts.getOnItemLongClickListener().onItemLongClick(drafts, drafts.getChildAt(0), 0, 0);
		AppHost.pickItem(org.robolectric.shadows.ShadowDialog.getLatestDialog(), 0);
		assertEquals(0, drafts.getAdapter().getCount());
		assertTrue(AppContext.getInstance().getAccountManager().getLocalVideoManager().getVideoList().isEmpty());
		assertTrue("its file is gone", !merged.exists());
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		// Only the owner's own class is searched, not its superclasses.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	@Test
	public void sendToFriendsAndSaveLocal() throws Exception {
		Activity publish = publisher("13900000164");
		AppHost.tap(publish.findViewById(R.id.video_publish_radiobtn_send_msg));
		// Sending to the friends space must upload the video; opening the activity started
		// afterwards delivers the client's answer.
		AppHost.tap(publish.findViewById(R.id.send_friends_friends_space));
		AppHost.run(3000);
		AppHost.open(AppHost.nextStarted()); // WeChat answers the share
		AppHost.run(1000);
		// The sent video is read from the sharedVideo field of the first fragment of the publish
		// screen.
		Object fragment = ((FragmentActivity) publish).getSupportFragmentManager().getFragments().get(0);
		cn.com.prinofen.mvclip.protocol.models.Video sent = field(fragment, "sharedVideo");
		com.alibaba.fastjson.JSONObject video = api("video/detail?clienttype=15&videoid=" + sent.getVideoId()).getJSONObject("data");
		// userid and projectid must both be 0, checked through their sum.
		assertEquals("sent without a project or owner", 0, video.getIntValue("userid") + video.getIntValue("projectid"));
		assertEquals("the share is recorded", 1, video.getIntValue("sharecounter"));
		AppHost.tap(publish.findViewById(R.id.send_friends_QQ)); // QQ is installed
		AppHost.tap(publish.findViewById(R.id.send_friends_QZone));
		AppHost.run(1000);
		// Each further send adds one to the counter: 1 + 2 = 3.
		assertEquals("and the sends to QQ and QZone", 3, api("video/detail?clienttype=15&videoid=" + sent.getVideoId()).getJSONObject("data")
				.getIntValue("sharecounter"));
		AppHost.tap(publish.findViewById(R.id.send_friends_save_local));
		AppHost.run(1000);
		assertEquals(publish.getString(R.string.video_publish_save_local_success), AppHost.toast());
		File saved = new File(AppContext.getInstance().getFeixinVideoDir());
		assertEquals("feixinshipin", saved.getName());
		// Only the first entry of the directory is checked: VID_, then 8 digits, an underscore, 6
		// digits and .mp4.
		assertTrue(saved.list()[0].matches("VID_\\d{8}_\\d{6}\\.mp4"));
	}

	/** Picks the item of the shown dialog's list that reads this title. */
	private static void pick(String title) {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Each row view is built from the dialog's first ListView adapter and matched by text;
		// when no row matches, an AssertionError is thrown.
		ListView list = AppHost.first(dialog.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(list.getAdapter().getView(i, null, list), title) != null) {
				AppHost.pickItem(dialog, i);
				return;
			}
		}
		throw new AssertionError("no " + title);
	}

	/** Shares the screen's first video to this target, and lets the target's client answer as it does. */
	private static void share(Activity screen, String target) throws Exception {
		AppHost.tap(screen.findViewById(R.id.item_options_share));
		pick(target);
		Intent answer = AppHost.nextStarted();
		// An answer aimed at the asking screen's own class is delivered through onNewIntent, any
		// other answer is opened as an activity, and null means no answer came.
		if (answer != null && answer.getComponent().getClassName().equals(screen.getClass().getName())) {
			// Weibo answers the screen that asked (single top)
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(screen, answer);
		} else if (answer != null) {
			AppHost.open(answer); // WeChat answers through its entry activity
		}
		AppHost.run(1000);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // bitmaps decode as on a device
	public void shareFromMyPageToEachTarget() throws Exception {
		long project = publishToProject("13900000165");
		long video = api("video/getlist?clienttype=15&projectid=" + project).getJSONObject("data").getJSONArray("videos")
				.getJSONObject(0).getLongValue("videoid");
		// Seven targets are shared from main and one more from the detail screen, so sharecounter
		// must reach 7 + 1 = 8.
		String[] targets = { main.getString(R.string.share_to_weixin), main.getString(R.string.share_to_friendspace),
				main.getString(R.string.share_to_QQ), main.getString(R.string.share_to_QZone),
				main.getString(R.string.share_to_feition), main.getString(R.string.share_to_feitionbeside), main.getString(R.string.share_to_weibo) };
		for (String target : targets) {
			share(main, target);
		}
		Activity detail = AppHost.open(new Intent().setClassName(main, "cn.com.prinofen.mvclip.activity.VideoDetailActivity")
				.putExtra("VIDEO_ID", String.valueOf(video)));
		AppHost.run(1000);
		share(detail, main.getString(R.string.share_to_weibo));
		assertEquals(targets.length + 1, api("video/detail?clienttype=15&videoid=" + video).getJSONObject("data").getIntValue("sharecounter"));
	}
}
