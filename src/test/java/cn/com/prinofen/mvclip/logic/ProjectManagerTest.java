/*
 * Tests ProjectManager against a JDK HttpServer on loopback, built anew for each test, with a
 * canned answer for each API path. Setup points AppConstants.ApiUrls.apiBaseUrl at the server's
 * port and adds an observer that records every status as command, proc, step and data; teardown
 * undoes both. The managers report results on the main looper while requests run on their own
 * threads. For that reason awaitResult polls the recorded events while idling the looper, and it
 * consumes the first final event for the given proc. The requests list holds each request's path
 * and form body, so the tests can check exactly what the manager sent.
 */
package cn.com.prinofen.mvclip.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.prinofen.mvclip.common.AppConstants;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.Cancellable;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.db.dao.LocalVideo;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.Project;

@RunWith(RobolectricTestRunner.class)
public class ProjectManagerTest {

	private HttpServer server;
	private final String apiBaseUrl = AppConstants.ApiUrls.apiBaseUrl;
	/** Path and form of every request the server received. */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** command, proc, step and data of every status the manager reported. */
	private final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());
	private ProjectManager manager;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		answer("v2/common/plist", "[{\"projectid\":\"7\",\"projectname\":\"Trip\",\"ispublic\":0}]");
		answer("v3/video/fileupload", "{\"thumb_l_path\":\"t/l.jpg\",\"thumb_m_path\":\"t/m.jpg\","
				+ "\"thumb_s_path\":\"t/s.jpg\",\"video_path\":\"v/a.mp4\",\"UUID\":\"1\"}");
		answer("v3/video/create", "{\"videoid\":\"v1\",\"projectid\":\"7\"}");
		server.start();
		// The real port is known only after binding, so the base URL is rewritten after start.
		AppConstants.ApiUrls.apiBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/snsvideo/api/";
		// The observer is added only after the URL has been switched, so it records only the calls
		// made by this test.
		manager = AppContext.getInstance().getAccountManager().getProjectManager();
		manager.addObserver(observer);
	}

	/** Held here because the registry keeps its observers only weakly. */
	private final StatusObserver observer = new StatusObserver() {
		@Override
		public void onStatusChanged(ObserverRegistry registry, int command, byte component,
				byte status, Object extra) {
			// Runs on whichever thread reports the status, which is why events is a synchronized
			// list.
			events.add(new Object[] { command, component, status, extra });
		}
	};

	@After
	public void stopServer() {
		manager.removeObserver(observer);
		AppConstants.ApiUrls.apiBaseUrl = apiBaseUrl;
		server.stop(0);
	}

	private void answer(final String path, final String data) {
		// The handler reads the whole body, records it as path?form, and wraps the canned data as
		// a JSON string value with its quotes escaped. For example, the create answer is sent as
		// {"resultcode":200,"errormsg":"","data":"{\"videoid\":\"v1\",\"projectid\":\"7\"}"}.
		server.createContext("/snsvideo/api/" + path, exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// read returns -1 at the end of the stream, so the loop stops on any value that is not
			// positive.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			requests.add(path + "?" + body.toString("UTF-8"));
			byte[] reply = ("{\"resultcode\":200,\"errormsg\":\"\",\"data\":\""
					+ data.replace("\"", "\\\"") + "\"}").getBytes("UTF-8");
			// The declared length equals the reply's byte count, so the client reads exactly one
			// complete body.
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
	}

	/** Waits for the final step (2 or 3) of the proc, with the requests running on their threads. */
	private Object[] awaitResult(int proc) throws InterruptedException {
		// Each round idles the main looper for 60 ms so that posted status callbacks run, then
		// sleeps 10 ms to give the HTTP threads time. The wait gives up after 30 s.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
			synchronized (events) {
				for (Object[] event : events) {
					// event[1] is the component byte (the proc) and event[2] is the status byte
					// (the step); a step of 2 or 3 ends a call.
					if ((Byte) event[1] == proc && (Byte) event[2] >= 2) {
						// Removing while iterating is fine here because the method returns at
						// once, so the iterator is never advanced again. Removing the event also
						// lets a second call for the same proc find the next result.
						events.remove(event);
						return event;
					}
				}
			}
			Thread.sleep(10);
		}
		// Returns null on timeout, and the callers turn that into an assertNotNull failure.
		return null;
	}

	@Test
	public void publicProjectListComesBackParsedFromTheServer() throws Exception {
		Cancellable visible = () -> true;
		// Pages 2 and 6 must appear in the request form as pagenum=2 and pagesize=6, and a request
		// id of 0 would mean that no request was made.
		int requestId = manager.requestList(2, 6, visible);
		assertTrue(requestId != 0);

		Object[] result = awaitResult(18);
		assertNotNull("no answer for the request", result);
		// The command of the reported status is the request id that requestList returned.
		assertEquals(requestId, result[0]);
		assertEquals((byte) 2, result[2]);
		ListSeaMonsterModel<?> projects = (ListSeaMonsterModel<?>) result[3];
		assertEquals(1, projects.size());
		assertEquals("Trip", ((Project) projects.get(0)).getProjectName());
		// The project is kept for getProject, which the publish list asks for privacy.
		assertEquals(0, manager.getProject("7").getIsPublic());
		// Exactly one plist request was sent for the one requestList call.
		assertEquals(1, requests.size());
		assertTrue(requests.get(0), requests.get(0).contains("pagenum=2"));
		assertTrue(requests.get(0), requests.get(0).contains("pagesize=6"));
	}

	private static LocalVideo video(File dir, String name) throws Exception {
		LocalVideo video = new LocalVideo();
		File file = new File(dir, name + ".mp4");
		FileOutputStream out = new FileOutputStream(file);
		out.write("video bytes".getBytes("UTF-8"));
		out.close();
		video.setVideopath(file.getPath());
		video.setFiltervideopath(file.getPath());
		video.setThumbpath(file.getPath());
		// Each name hashes to a different record time, which keeps the three test videos apart;
		// project 7 matches the projectid in the stub's answers.
		video.setRecordtime(name.hashCode());
		video.setProjectid(7);
		video.setPixelw(480);
		video.setPixelh(480);
		video.setBitrate(800);
		video.setLength(6);
		video.setShareflag(0);
		return video;
	}

	@Test
	public void videosArePublishedOneAtATimeAndAWaitingOneCanBeCancelled() throws Exception {
		File dir = AppContext.getInstance().getCacheDir();
		LocalVideo gone = video(dir, "gone");
		// With its filtered file gone, this video makes publish return -1.
		new File(gone.getFiltervideopath()).delete();
		LocalVideo first = video(dir, "first");
		LocalVideo second = video(dir, "second");

		assertEquals(-1, manager.publish(gone, null));
		int callId = manager.publish(first, null);
		assertTrue(callId > 0);
		assertEquals(callId, first.getCallId());
		// While the first video is uploading, a second publish returns 0 instead of a call id, and
		// this test then cancels that waiting video.
		assertEquals(0, manager.publish(second, null));
		manager.cancelWaiting(second);

		// The cancellation is reported first, as step 3 with publish status 2 on the waiting
		// video; the first video's result comes later.
		Object[] cancelled = awaitResult(2);
		assertEquals(second, cancelled[3]);
		assertEquals((byte) 3, cancelled[2]);
		assertEquals(2, second.getPublishstatus().intValue());

		Object[] published = awaitResult(2);
		assertNotNull("the first video was not published", published);
		assertEquals((byte) 2, published[2]);
		assertEquals(first, published[3]);
		assertEquals("v1", first.getVideo().getVideoId());
		assertEquals(3, first.getPublishstatus().intValue());
		// The upload's paths go into the create call; the cancelled video never went up.
		assertEquals(2, requests.size());
		assertTrue(requests.get(0), requests.get(0).startsWith("v3/video/fileupload?"));
		assertTrue(requests.get(1), requests.get(1).contains("video_path=v%2Fa.mp4"));
		assertTrue(requests.get(1), requests.get(1).contains("projectid=7"));
	}
}
