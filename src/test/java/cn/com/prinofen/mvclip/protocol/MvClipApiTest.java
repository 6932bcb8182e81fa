/*
 * Exercises the protocol manager that AppContext builds, over real HTTP to a loopback HttpServer
 * that runs its handlers on a cached thread pool. Setup points the API base URL and the resource
 * URL at the server's port, and teardown restores both values. Callback and Download turn the
 * API's callback interfaces into latches, and await idles the main looper, which hands requests to
 * the pool, until a latch opens. The tests cover parsing a success envelope, passing a server
 * error code and a dropped connection to the failure callback, and resuming a partial download
 * with a Range header.
 */
package cn.com.prinofen.mvclip.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.prinofen.mvclip.common.AppConstants;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.protocol.common.ServerError;
import cn.com.prinofen.mvclip.protocol.models.ImageModel;

import com.renrelor.error.ApiException;
import com.renrelor.error.NetworkException;
import com.renrelor.model.ModelMarker;
import com.renrelor.signing.DownloadContext;
import com.renrelor.signing.ModelSigner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MvClipApi as AppContext builds it, over real HTTP to a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class MvClipApiTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private String apiBaseUrl;
	private String resourceGetUrl;
	private MvClipApi api;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool runs each exchange on its own thread, apart from the server's dispatch
		// thread.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		String host = "http://127.0.0.1:" + server.getAddress().getPort();
		// The host setting counts when AppConstants is first read; after that the URLs are set here,
		// and put back afterwards.
		if (System.getProperty("mvclip.api.host") == null) {
			System.setProperty("mvclip.api.host", host);
		}
		// The current URLs are saved so that @After can restore them for other tests.
		apiBaseUrl = AppConstants.ApiUrls.apiBaseUrl;
		resourceGetUrl = AppConstants.ApiUrls.resourceGetUrl;
		AppConstants.ApiUrls.apiBaseUrl = host + "/snsvideo/api/";
		AppConstants.ApiUrls.resourceGetUrl = host + "/snsvideo/api/resource/get";
		// The API is fetched after the URLs have been switched, so its requests go to this server.
		api = AppContext.getInstance().getProtocolManager();
	}

	@After
	public void stopServer() {
		server.stop(0);
		AppConstants.ApiUrls.apiBaseUrl = apiBaseUrl;
		AppConstants.ApiUrls.resourceGetUrl = resourceGetUrl;
	}

	/** Serves the envelope for getpicture and records each request's method, headers and body. */
	private void replyPicture(final String envelope) {
		server.createContext("/snsvideo/api/getpicture", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Records each request as its method, its Client-Version header and its body in
				// one string, such as "POST 1.0.0 clienttype=15&version=1.0.0…".
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Client-Version")
						+ " " + new String(readAll(exchange.getRequestBody()), "UTF-8"));
				if (envelope == null) {
					// Drops the connection without a response.
					exchange.close();
					return;
				}
				byte[] body = envelope.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
	}

	@Test
	public void pictureIsParsedIntoItsModel() throws Exception {
		// The id of the data object and the envelope's resultcode both end up on the parsed
		// ImageModel.
		replyPicture("{\"resultcode\":200,\"errormsg\":\"ok\",\"data\":{\"id\":7,\"picture_big\":\"http://h/b.jpg\"}}");
		Callback callback = new Callback();
		api.getPictures(callback);
		await(callback.done);

		assertNull(callback.error);
		ImageModel model = (ImageModel) callback.result;
		assertEquals(7, model.getId());
		assertEquals(200, model.getResultCode());
		// POSTed as a form with the common parameters, plus the client headers.
		assertTrue(requests.get(0), requests.get(0).startsWith("POST 1.0.0 clienttype=15&version=1.0.0"));
	}

	@Test
	public void serverCodeAndDroppedConnectionReachTheFailureCallback() throws Exception {
		replyPicture("{\"resultcode\":207,\"errormsg\":\"gone\",\"data\":null}");
		Callback callback = new Callback();
		api.getPictures(callback);
		await(callback.done);
		assertTrue(callback.error instanceof ServerError);
		// A non-200 resultcode comes back as a ServerError carrying that code, even though the
		// HTTP status is 200.
		assertEquals(207, callback.error.getCode());

		// createContext throws if the path is already bound, so the old handler is removed before
		// the dropping one is added.
		server.removeContext("/snsvideo/api/getpicture");
		replyPicture(null);
		callback = new Callback();
		api.getPictures(callback);
		await(callback.done);
		assertNull(callback.result);
		assertTrue(callback.error instanceof NetworkException);
		// A connection closed without a response gives no result and a NetworkException with code
		// 2002.
		assertEquals(2002, callback.error.getCode());
	}

	@Test
	public void downloadResumesFromTheRangeOffset() throws Exception {
		// Byte i holds (byte) i, so a chunk written at the wrong offset would change the final
		// file.
		final byte[] payload = new byte[6000];
		for (int i = 0; i < payload.length; i++) {
			payload[i] = (byte) i;
		}
		final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
		server.createContext("/snsvideo/api/resource/get", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String range = exchange.getRequestHeaders().getFirst("Range");
				ranges.add(range);
				OutputStream out = exchange.getResponseBody();
				if (range == null) {
					// Half the body, then the connection drops (below).
					exchange.sendResponseHeaders(200, payload.length);
					// Declares 6000 bytes but sends only 3000, so the client sees a body cut
					// short.
					out.write(payload, 0, 3000);
					out.flush();
				} else {
					// Removing every non-digit turns "bytes=3000-" into 3000; this parse handles
					// only an open-ended range.
					int from = Integer.parseInt(range.replaceAll("[^0-9]", ""));
					// Sends 206 with the remaining bytes, which is 3000 for a resume from 3000.
					exchange.sendResponseHeaders(206, payload.length - from);
					out.write(payload, from, payload.length - from);
				}
				// Closing with half the body unsent drops the connection.
				exchange.close();
			}
		});
		File dir = folder.newFolder();

		Download first = new Download();
		// Both downloads use the same directory and file name, so the second one finds the first
		// 3000 bytes already on disk.
		api.downloadFileById(5, dir.getPath(), "resource-5.zip", first);
		await(first.done);
		assertNotNull(first.error);

		Download second = new Download();
		api.downloadFileById(5, dir.getPath(), "resource-5.zip", second);
		await(second.done);
		assertNull(second.error);
		// The first request had no Range header and the second asked from byte 3000. Since the
		// final file equals the whole payload, the kept part and the resumed part were joined in
		// order.
		assertEquals(Collections.<String>singletonList(null), ranges.subList(0, 1));
		assertEquals("bytes=3000-", ranges.get(1));
		assertArrayEquals(payload, Files.readAllBytes(second.file.toPath()));
	}

	/**
	 * Keeps whichever callback arrives and opens the latch; the fields are volatile because the
	 * callback may run on another thread.
	 */
	private static final class Callback implements ModelSigner<ModelMarker> {
		final CountDownLatch done = new CountDownLatch(1);
		volatile Object result;
		volatile ApiException error;

		@Override
		public void onSuccess(int id, Object result) {
			this.result = result;
			done.countDown();
		}

		@Override
		public void onError(int id, ApiException e) {
			this.error = e;
			done.countDown();
		}
	}

	/**
	 * Ignores progress and keeps only the final file or the error.
	 */
	private static final class Download implements DownloadContext {
		final CountDownLatch done = new CountDownLatch(1);
		volatile File file;
		volatile ApiException error;

		@Override
		public void onProgress(int id, Object status) {
		}

		@Override
		public void onComplete(int id, File file) {
			this.file = file;
			done.countDown();
		}

		@Override
		public void onError(int id, ApiException e) {
			this.error = e;
			done.countDown();
		}
	}

	/** Runs the main looper, which hands requests to the pool, until the latch opens. */
	private static void await(CountDownLatch latch) throws InterruptedException {
		// At most 400 rounds, each idling the looper for 50 ms and waiting up to 50 ms on the
		// latch. The assertion after the loop fails if the latch never opened.
		for (int i = 0; i < 400 && latch.getCount() > 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			latch.await(50, TimeUnit.MILLISECONDS);
		}
		assertEquals(0, latch.getCount());
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		// read returns -1 only at the end of the stream, so the whole request body is collected.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
