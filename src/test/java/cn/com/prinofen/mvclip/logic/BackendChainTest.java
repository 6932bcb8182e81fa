/*
 * Runs one end-to-end scenario against the stub server through the app's shared managers. The
 * owner logs in, creates a project and publishes a local video into it, then logs out. A second
 * user comments on that video, and the owner logs back in to refresh the message counts and read
 * the comment list. Each asynchronous call gets its own Outcome, added as an observer before the
 * call is made, and AppHost.await hands back the data of the status it waits for. Because every
 * step uses the managers held by the AppContext singleton, the logins and logouts must happen in
 * this order.
 */
package cn.com.prinofen.mvclip.logic;

import static cn.com.prinofen.mvclip.AppHost.await;
import static cn.com.prinofen.mvclip.AppHost.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.prinofen.mvclip.AppHost.Outcome;
import cn.com.prinofen.mvclip.common.AppConstants;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.AppHost;
import cn.com.prinofen.mvclip.db.dao.LocalVideo;
import cn.com.prinofen.mvclip.protocol.models.Message;
import cn.com.prinofen.mvclip.protocol.models.MessageNotify;
import cn.com.prinofen.mvclip.protocol.models.Project;
import cn.com.prinofen.mvclip.protocol.models.User;
import stubs.server.StubServer;

/**
 * The backend chain against the stub server: a user registers by SMS code, creates a project and
 * publishes a video into it; a second user comments on it; the owner then has one new comment
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendChainTest {
	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.startForApp();
	}

	@Test
	public void aCommentOnAPublishedVideoReachesItsOwner() throws Exception {
		// startForApp returns the stub's address here, and the prefix check makes sure the app's
		// API calls go to the stub server.
		assertTrue(AppConstants.ApiUrls.apiBaseUrl.startsWith(StubServer.startForApp()));
		// A bare Activity set up by Robolectric is the Context that logIn uses, and it also
		// supplies the cache directory for the video files.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LogicManager logic = AppContext.getInstance().getAccountManager();

		User owner = logIn(activity, "13900000001");
		ProjectManager projects = logic.getProjectManager();
		Outcome created = new Outcome(0);
		projects.addObserver(created);
		projects.createProject(1, "百日记录", "one clip a day", 100, 1, AppHost.OPEN);
		// Blocks until the project manager reports the creation, then casts the reported data to
		// the created Project.
		Project project = (Project) await(projects, created);

		File dir = activity.getCacheDir();
		LocalVideo video = new LocalVideo();
		// Publishing reads real files, so the clip and its thumbnail are written into the cache
		// directory; the filtered path reuses the raw clip.
		video.setVideopath(write(new File(dir, "clip.mp4"), "video bytes"));
		video.setFiltervideopath(video.getVideopath());
		video.setThumbpath(write(new File(dir, "clip.jpg"), "thumb bytes"));
		// The project id is a String on Project but an Integer on LocalVideo; Integer.valueOf
		// throws if the server's id is not numeric.
		video.setProjectid(Integer.valueOf(project.getProjectId()));
		video.setDescription("day one");
		video.setRecordtime(System.currentTimeMillis());
		video.setPixelw(480);
		video.setPixelh(480);
		video.setBitrate(800);
		video.setLength(6);
		video.setShareflag(0);
		Outcome published = new Outcome(2);
		projects.addObserver(published);
		projects.publish(video, null);
		await(projects, published);
		// After the publish completes, the LocalVideo holds the server's video record, and the
		// test checks that this record belongs to the new project.
		String videoId = video.getVideo().getVideoId();
		assertEquals(project.getProjectId(), video.getVideo().getProjectId());

		// The owner logs out before the second user signs in on the same managers.
		logic.getLoginLogic().logout(false);
		logIn(activity, "13900000002");
		CommentManager comments = logic.getCommentManager();
		Outcome commented = new Outcome(8);
		comments.addObserver(commented);
		comments.submitComment(videoId, "", "", "nice start", AppHost.OPEN);
		await(comments, commented);

		logic.getLoginLogic().logout(false);
		// Logging in again with the first number must return the same account as before.
		assertEquals(owner.getUserId(), logIn(activity, "13900000001").getUserId());
		MessageNotifyManager messages = logic.getMessageNotifyManager();
		Outcome counted = new Outcome(0);
		messages.addObserver(counted);
		messages.refresh();
		// The refresh reports a MessageNotify whose comment count covers the one comment left by
		// the second user.
		MessageNotify notify = (MessageNotify) await(messages, counted);
		assertEquals(1, notify.getCommentCount());
		Outcome listed = new Outcome(4);
		messages.addObserver(listed);
		messages.requestFirstComments(AppHost.OPEN);
		List<?> inbox = (List<?>) await(messages, listed);
		assertEquals(1, inbox.size());
		assertEquals("nice start", ((Message) inbox.get(0)).getContent());
		// The message's video id is compared as a string against the id the publish returned.
		assertEquals(videoId, String.valueOf(((Message) inbox.get(0)).getVideoId()));
	}

	/**
	 * Creates or overwrites the file with the UTF-8 bytes of the content and returns its path for
	 * the LocalVideo setters.
	 */
	private static String write(File file, String content) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file.getPath();
	}
}
