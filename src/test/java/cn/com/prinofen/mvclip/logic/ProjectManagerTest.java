package cn.com.prinofen.mvclip.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.prinofen.mvclip.common.AppConstants;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.Cancellable;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.Project;

@RunWith(RobolectricTestRunner.class)
public class ProjectManagerTest {

	private HttpServer server;
	private final String apiBaseUrl = AppConstants.ApiUrls.apiBaseUrl;

	@After
	public void stopServer() {
		AppConstants.ApiUrls.apiBaseUrl = apiBaseUrl;
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void publicProjectListComesBackParsedFromTheServer() throws Exception {
		final List<String> requests = new ArrayList<String>();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/snsvideo/api/v2/common/plist", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			requests.add(exchange.getRequestURI().getRawQuery() + "&" + body.toString("UTF-8"));
			byte[] reply = ("{\"resultcode\":200,\"errormsg\":\"\",\"data\":"
					+ "\"[{\\\"projectid\\\":\\\"7\\\",\\\"projectname\\\":\\\"Trip\\\",\\\"ispublic\\\":0}]\"}")
					.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
		AppConstants.ApiUrls.apiBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/snsvideo/api/";

		final List<Object[]> events = new ArrayList<Object[]>();
		StatusObserver observer = new StatusObserver() {
			@Override
			public void onStatusChanged(ObserverRegistry registry, int command, byte component,
					byte status, Object extra) {
				events.add(new Object[] { command, component, status, extra });
			}
		};
		ProjectManager manager = AppContext.getInstance().getAccountManager().getProjectManager();
		manager.addObserver(observer);
		Cancellable visible = () -> true;

		int requestId = manager.requestList(2, 6, visible);
		assertTrue(requestId != 0);

		Object[] result = null;
		for (int i = 0; i < 500 && result == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
			for (Object[] event : events) {
				if ((Integer) event[0] == requestId && (Byte) event[2] >= 2) {
					result = event;
				}
			}
			Thread.sleep(10);
		}
		assertNotNull("no answer for the request", result);
		assertEquals((byte) 18, result[1]);
		assertEquals((byte) 2, result[2]);
		ListSeaMonsterModel<?> projects = (ListSeaMonsterModel<?>) result[3];
		assertEquals(1, projects.size());
		assertEquals("Trip", ((Project) projects.get(0)).getProjectName());
		// The project is kept for getProject, which the publish list asks for privacy.
		assertEquals(0, manager.getProject("7").getIsPublic());
		assertEquals(1, requests.size());
		assertTrue(requests.get(0), requests.get(0).contains("pagenum=2"));
		assertTrue(requests.get(0), requests.get(0).contains("pagesize=6"));
	}
}
