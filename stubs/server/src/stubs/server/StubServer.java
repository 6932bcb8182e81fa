/*
 * Stand-in for the app's backend, the "snsvideo" HTTP API that common/AppConstants.ApiUrls names
 * and WeChat's sign-in web API (point the app at it with -Dmvclip.api.host=<base URL printed here>
 * and -Dmvclip.weixin.host=<the same>). A small server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1, keeping all state in memory: mobile accounts with SMS
 * codes (printed to stdout), third-party accounts, tokens, follows, projects, uploaded video files,
 * videos, praises, comments, messages, reports, suggestions, shares and run counts. Labels,
 * activities, the version info and the template catalogue come from stubs/server/data/data.json;
 * template zips are packed from stubs/server/data/templates/<id>/. Every API reply is the envelope
 * {"resultcode":int,"errormsg":str,"data":...} with the app's result codes.
 * In-process: StubServer.start(port) (0 = a free port) returns the base URL. Standalone: main [port].
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StubServer {
	static final String API = "/snsvideo/api/", FILES = "/snsvideo/files/", IMG = "/snsvideo/img/";
	static final long DAY = 86_400_000L;
	/** How long an SMS code stays valid, in seconds (setting stubs.server.smsTtl, default 300). */
	static final long SMS_TTL = Long.getLong("stubs.server.smsTtl", 300) * 1000;
	private static StubServer current;

	/** A request refused with one of the app's result codes. */
	static final class Fail extends RuntimeException {
		final int code;
		/** What the reply still carries, e.g. the existing follow on 213. */
		Object data;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	interface Handler {
		Object run(Req r) throws IOException;
	}

	/** Query, form and multipart fields of one request; files holds {field, filename, bytes}. */
	final class Req {
		final Map<String, String> p = new HashMap<>();
		final List<Object[]> files = new ArrayList<>();
		byte[] body = new byte[0];
		String auth = "";

		String s(String k) {
			return p.getOrDefault(k, "");
		}

		String need(String k) {
			String v = s(k);
			if (v.isEmpty()) throw new Fail(216, "missing parameter " + k);
			return v;
		}

		long num(String k, long dflt) {
			try {
				return Long.parseLong(s(k).trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}

		/** The caller's user id if a token is sent (201 when it is unknown or not uid's), else 0. */
		long viewer() {
			String token = s("token");
			if (token.isEmpty()) return 0;
			Long uid = tokens.get(token);
			if (uid == null || !s("uid").isEmpty() && !s("uid").equals(String.valueOf(uid))) throw new Fail(201, "token invalid");
			return uid;
		}

		/** Refuses (203) a call that should be OAuth-signed and carries no "Authorization: OAuth ...oauth_signature=..." header. */
		void signed() {
			if (!auth.matches("OAuth .*oauth_signature=\"[^\"]+\".*")) throw new Fail(203, "request not OAuth-signed");
		}

		long user() {
			long uid = viewer();
			if (uid == 0) throw new Fail(201, "token invalid");
			return uid;
		}
	}

	final HttpServer http;
	final String base;
	final Path dataDir, fileDir;
	final JSONObject seed;
	final Map<String, Handler> routes = new HashMap<>();
	final Map<Long, JSONObject> users = new LinkedHashMap<>(), projects = new LinkedHashMap<>(),
			videos = new LinkedHashMap<>(), comments = new LinkedHashMap<>(), messages = new LinkedHashMap<>();
	final Map<String, Long> tokens = new HashMap<>(), accounts = new HashMap<>();
	final Map<String, Object[]> sms = new HashMap<>();
	final Set<String> follows = new HashSet<>(), praises = new HashSet<>();
	final List<JSONObject> records = new ArrayList<>();
	final SecureRandom random = new SecureRandom();
	long nextId = 1000;

	StubServer(int port, Path dataDir) throws IOException {
		this.dataDir = dataDir;
		this.seed = JSON.parseObject(new String(Files.readAllBytes(dataDir.resolve("data.json")), StandardCharsets.UTF_8));
		this.fileDir = Files.createTempDirectory("mvclip-stub-files");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
		// WeChat's sign-in web API (api.weixin.qq.com/sns/...), which the app calls at the setting mvclip.weixin.host:
		// a code gets an access token and an openid made from the code, a token issued here for that openid checks as
		// valid (errcode 0), and userinfo gives that openid's user, with a head image served here.
		Map<String, String> wxTokens = new HashMap<>();
		http.createContext("/sns/", ex -> {
			try (ex) {
				Req r = new Req();
				parseForm(r, ex.getRequestURI().getRawQuery());
				String path = ex.getRequestURI().getPath(), openid;
				JSONObject reply;
				synchronized (this) {
					openid = wxTokens.get(r.s("access_token"));
					// Only code and grant_type are checked here. WeChat's oauth2/access_token also
					// requires appid and secret, which this server ignores, so any app id or
					// secret is accepted.
					if (path.equals("/sns/oauth2/access_token")) {
						if (r.s("code").isEmpty() || !r.s("grant_type").equals("authorization_code")) reply = obj("errcode", 40029, "errmsg", "invalid code");
						else {
							// The openid is derived from the code alone, so the same code can be
							// exchanged any number of times and always maps to the same user.
							// WeChat accepts a code only once and only for a few minutes.
							openid = "o" + UUID.nameUUIDFromBytes(r.s("code").getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
							String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
							wxTokens.put(token, openid);
							// The reply claims expires_in 7200, but tokens kept in wxTokens never
							// expire while the server runs. Unlike WeChat's reply, it carries no
							// refresh_token.
							reply = obj("access_token", token, "expires_in", 7200, "openid", openid, "scope", "snsapi_userinfo");
						}
					} else if (openid == null || !openid.equals(r.s("openid"))) reply = obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
					else if (path.equals("/sns/auth")) reply = obj("errcode", 0, "errmsg", "ok");
					else if (path.equals("/sns/userinfo")) reply = obj("openid", openid, "nickname", "WeChat user " + openid.substring(1, 7),
							"headimgurl", base + IMG + "wx_" + openid + ".jpg", "privilege", new JSONArray());
					else reply = null;
				}
				// Any other /sns/ path gets a plain-text 404 here, including oauth2/refresh_token,
				// which WeChat supports. The userinfo reply above has only openid, nickname,
				// headimgurl and privilege, with no sex, province, city or country fields as
				// WeChat's has.
				if (reply == null) send(ex, 404, "text/plain", "not found".getBytes());
				else send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
			}
		});
		for (Object o : seed.getJSONArray("labels")) ((JSONObject) o).put("picture", base + IMG + ((JSONObject) o).getString("picture"));
		for (Object o : seed.getJSONArray("resources"))
			for (Object item : ((JSONObject) o).getJSONArray("data")) ((JSONObject) item).put("icon", base + IMG + ((JSONObject) item).getString("icon"));
		seed.getJSONObject("version").put("url", base + "/snsvideo/download/" + seed.getJSONObject("version").getString("url"));
		routes();
	}

	/** Starts a server on 127.0.0.1 (port 0 picks a free one) and returns its base URL. */
	public static synchronized String start(int port) throws IOException {
		current = new StubServer(port, Paths.get(System.getProperty("stubs.server.data", "stubs/server/data")));
		current.http.start();
		return current.base;
	}

	/**
	 * Starts the server for the app in this process, on a free port, and points the app's setting
	 * mvclip.api.host and mvclip.weixin.host at it (read when AppConstants.ApiUrls loads). A running server is reused.
	 */
	public static synchronized String startForApp() throws IOException {
		if (current != null) return current.base;
		String url = start(0);
		System.setProperty("mvclip.api.host", url);
		System.setProperty("mvclip.weixin.host", url);
		return url;
	}

	public static synchronized void stop() {
		if (current != null) current.http.stop(0);
		current = null;
	}

	/** The SMS the running server last sent to this number, as the phone would receive it. */
	public static synchronized String sentCode(String mobile) {
		Object[] entry = current == null ? null : current.sms.get(mobile);
		return entry == null ? null : (String) entry[0];
	}

	public static void main(String[] args) throws IOException {
		String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[stub server] listening on " + url + " (run the app with -Dmvclip.api.host=" + url + " -Dmvclip.weixin.host=" + url + ")");
	}

	// ---- HTTP plumbing ----

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(FILES)) {
				Path f = fileDir.resolve(path.substring(FILES.length())).normalize();
				if (f.startsWith(fileDir) && Files.isRegularFile(f)) sendRange(ex, Files.readAllBytes(f), f.toString().endsWith(".mp4") ? "video/mp4" : "image/jpeg");
				else send(ex, 404, "text/plain", "not found".getBytes());
				return;
			}
			if (path.startsWith(IMG)) {
				sendRange(ex, image(path.substring(IMG.length())), "image/jpeg");
				return;
			}
			Req r = new Req();
			parseForm(r, ex.getRequestURI().getRawQuery());
			r.body = ex.getRequestBody().readAllBytes();
			r.auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/")) parseMultipart(r, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			else if (!type.contains("json")) parseForm(r, new String(r.body, StandardCharsets.UTF_8));
			if (path.equals(API + "resource/get")) {
				byte[] zip;
				synchronized (this) {
					zip = zip(r.num("id", 0));
				}
				if (zip == null) send(ex, 404, "text/plain", "no such resource".getBytes());
				else sendRange(ex, zip, "application/zip");
				return;
			}
			Handler h = path.startsWith(API) ? routes.get(path.substring(API.length())) : null;
			JSONObject env = new JSONObject(true);
			try {
				if (h == null) throw new Fail(218, "no such API: " + path);
				Object data;
				synchronized (this) {
					data = h.run(r);
				}
				env.fluentPut("resultcode", 200).fluentPut("errormsg", "").fluentPut("data", data);
			} catch (Fail f) {
				env.fluentPut("resultcode", f.code).fluentPut("errormsg", f.getMessage()).fluentPut("data", f.data);
			} catch (RuntimeException e) {
				e.printStackTrace();
				env.fluentPut("resultcode", 500).fluentPut("errormsg", String.valueOf(e)).fluentPut("data", null);
			}
			send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(env, com.alibaba.fastjson.serializer.SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** Sends bytes, honouring "Range: bytes=a-[b]" with 206 and Content-Range. */
	private static void sendRange(HttpExchange ex, byte[] data, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.matches("bytes=\\d*-\\d*")) {
			send(ex, 200, type, data);
			return;
		}
		String[] ab = range.substring(6).split("-", -1);
		int from = ab[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(ab[1])) : Integer.parseInt(ab[0]);
		int to = ab[0].isEmpty() || ab[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(ab[1]));
		if (from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, type, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
	}

	private static void parseForm(Req r, String form) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) r.p.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
		}
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static void parseMultipart(Req r, String boundary) {
		byte[] b = r.body, sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(b, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2, next = indexOf(b, sep, start);
			if (next < 0 || start >= b.length) break;
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(), start);
			String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(b, headEnd + 4, next - 2);
			String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) r.files.add(new Object[] {name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), content});
			else r.p.put(name, new String(content, StandardCharsets.UTF_8));
			at = next;
		}
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A solid JPEG for picture names such as "home_big.jpg"; the size follows the suffix. */
	private static byte[] image(String name) throws IOException {
		int w = name.contains("big") ? 1080 : name.contains("middle") ? 720 : 480;
		BufferedImage img = new BufferedImage(w, w * 16 / 9, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Packs data/templates/<id>/ into a zip with its files at the root, or null if there is none. */
	private byte[] zip(long id) throws IOException {
		Path dir = dataDir.resolve("templates").resolve(String.valueOf(id));
		if (id <= 0 || !Files.isDirectory(dir)) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out); Stream<Path> files = Files.walk(dir)) {
			for (Path f : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
				zip.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace('\\', '/')));
				zip.write(Files.readAllBytes(f));
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}

	// ---- helpers over the state ----

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static <T> List<T> page(List<T> all, long pageNum, long pageSize) {
		int size = (int) (pageSize > 0 ? pageSize : 20), from = (int) Math.max(0, pageNum) * size;
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static <T> JSONObject find(Map<Long, T> map, long id) {
		Object o = map.get(id);
		if (o == null) throw new Fail(207, "not found: " + id);
		return (JSONObject) o;
	}

	private static long id(JSONObject o, String key) {
		return o.getLongValue(key);
	}

	private String url(String file) {
		return file == null || file.isEmpty() ? "" : base + FILES + file;
	}

	private String store(String dir, String name, byte[] content) throws IOException {
		String file = dir + "/" + (nextId++) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		Files.createDirectories(fileDir.resolve(dir));
		Files.write(fileDir.resolve(file), content);
		return file;
	}

	private String newToken(long uid) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, uid);
		return token;
	}

	private JSONObject account(String key, String name) {
		Long uid = accounts.get(key);
		if (uid != null) return users.get(uid);
		long id = nextId++;
		accounts.put(key, id);
		JSONObject u = obj("userid", id, "username", name, "portrait", "", "mobileNo", "", "createtime", System.currentTimeMillis(),
				"userinfo", "", "status", 0, "ismedal", 0, "sid", 0);
		users.put(id, u);
		return u;
	}

	private int follows(long a, long b) {
		return follows.contains(a + ">" + b) ? 1 : 0;
	}

	private Stream<JSONObject> projectsOf(long uid) {
		return projects.values().stream().filter(p -> id(p, "userid") == uid);
	}

	/** Refuses (202) a name already held by one of the user's projects other than own. */
	private void freeName(long uid, String name, JSONObject own) {
		if (projectsOf(uid).anyMatch(p -> p != own && p.getString("projectname").equals(name))) throw new Fail(202, "name exists");
	}

	private JSONObject userView(JSONObject u, long viewer) {
		long uid = id(u, "userid");
		return new JSONObject(new LinkedHashMap<>(u)).fluentPut("isconcerned", follows(viewer, uid))
				.fluentPut("fanscounter", follows.stream().filter(f -> f.endsWith(">" + uid)).count())
				.fluentPut("councerncounter", follows.stream().filter(f -> f.startsWith(uid + ">")).count())
				.fluentPut("runpronum", projectsOf(uid).count()).fluentPut("lastloginttime", u.get("lastloginttime"));
	}

	private JSONObject login(JSONObject u) {
		u.put("lastloginttime", System.currentTimeMillis());
		return userView(u, 0).fluentPut("token", newToken(id(u, "userid")));
	}

	private JSONObject label(long id) {
		for (Object o : seed.getJSONArray("labels")) if (((JSONObject) o).getLongValue("id") == id) return (JSONObject) o;
		return null;
	}

	private List<JSONObject> labels(Predicate<JSONObject> which) {
		return seed.getJSONArray("labels").stream().map(o -> (JSONObject) o).filter(which).collect(Collectors.toList());
	}

	private JSONObject videoView(JSONObject v, long viewer) {
		long vid = id(v, "videoid"), owner = id(v, "userid");
		JSONObject p = projects.get(id(v, "projectid")), u = users.get(owner);
		return new JSONObject(new LinkedHashMap<>(v)).fluentPut("ispraised", praises.contains(viewer + ">" + vid) ? 1 : 0)
				.fluentPut("isconcerned", follows(viewer, owner)).fluentPut("projectname", p == null ? "" : p.get("projectname"))
				.fluentPut("username", u == null ? "" : u.get("username")).fluentPut("portrait", u == null ? "" : u.get("portrait"))
				.fluentPut("commentcounter", comments.values().stream().filter(c -> id(c, "videoid") == vid).count())
				.fluentPut("praisecounter", praises.stream().filter(s -> s.endsWith(">" + vid)).count())
				.fluentPut("currentDay", p == null ? 0 : 1 + (id(v, "createtime") - id(p, "createtime")) / DAY);
	}

	private List<JSONObject> videosOf(long projectId) {
		List<JSONObject> list = videos.values().stream().filter(v -> id(v, "projectid") == projectId).collect(Collectors.toList());
		Collections.reverse(list);
		return list;
	}

	private JSONObject projectView(JSONObject p, long viewer, List<JSONObject> vs) {
		long pid = id(p, "projectid"), owner = id(p, "userid"), now = System.currentTimeMillis(), created = id(p, "createtime");
		int duration = p.getIntValue("durationday");
		List<JSONObject> all = videosOf(pid);
		JSONObject u = users.get(owner);
		long praised = 0, shared = 0, heat = 0;
		for (JSONObject v : all) {
			JSONObject view = videoView(v, viewer);
			praised += view.getLongValue("praisecounter");
			shared += view.getLongValue("sharecounter");
			heat += view.getLongValue("praisecounter") + view.getLongValue("commentcounter") + view.getLongValue("playcounter");
		}
		long days = all.stream().map(v -> id(v, "createtime") / DAY).distinct().count();
		return new JSONObject(new LinkedHashMap<>(p)).fluentPut("username", u.get("username")).fluentPut("portrait", u.get("portrait"))
				.fluentPut("isconcerned", follows(viewer, owner)).fluentPut("currentday", 1 + (now - created) / DAY)
				.fluentPut("endtime", duration > 0 ? created + duration * DAY : 0).fluentPut("status", ended(p) ? 1 : 0)
				.fluentPut("continuecount", days).fluentPut("praisecounter", praised).fluentPut("sharecounter", shared)
				.fluentPut("heatcounter", heat).fluentPut("isuploaded", all.stream().anyMatch(v -> id(v, "createtime") / DAY == now / DAY) ? 1 : 0)
				.fluentPut("firstuploadtime", all.isEmpty() ? null : all.get(all.size() - 1).get("createtime"))
				.fluentPut("lastuploadtime", all.isEmpty() ? null : all.get(0).get("createtime"))
				.fluentPut("videos", vs.stream().map(v -> videoView(v, viewer)).collect(Collectors.toList()));
	}

	private static boolean ended(JSONObject p) {
		int duration = p.getIntValue("durationday");
		return duration > 0 && System.currentTimeMillis() > p.getLongValue("createtime") + duration * DAY;
	}

	private List<JSONObject> projectList(Stream<JSONObject> ps, Req r, long viewer, Comparator<JSONObject> order) {
		List<JSONObject> views = ps.map(p -> projectView(p, viewer, videosOf(id(p, "projectid")))).collect(Collectors.toList());
		views.sort(order);
		return page(views, r.num("pagenum", 0), r.num("pagesize", 20));
	}

	private JSONObject ownProject(Req r, long uid) {
		JSONObject p = find(projects, r.num("projectid", 0));
		if (id(p, "userid") != uid) throw new Fail(209, "not your project");
		return p;
	}

	private JSONObject ownVideo(Req r, long uid) {
		JSONObject v = find(videos, r.num("videoid", 0));
		if (id(v, "userid") != uid) throw new Fail(209, "not your video");
		return v;
	}

	/** Adds a message for user to; category 0 holds comments and replies, 1 praises and follows. */
	private void message(long to, long from, int type, JSONObject video, String content) {
		if (to == from || to == 0) return;
		JSONObject u = users.get(from);
		long mid = nextId++;
		messages.put(mid, obj("mid", mid, "midtype", type, "category", type >= 3 ? 0 : 1, "to", to, "userid", from,
				"username", u.get("username"), "userportrait", u.get("portrait"), "videoid", video == null ? 0 : video.get("videoid"),
				"urlthumb", video == null ? "" : video.get("url_thumb"), "content", content, "createtime", System.currentTimeMillis(),
				"status", 0, "concerneduid", type == 2 ? to : 0, "praiseduid", type == 1 ? to : 0));
	}

	private Stream<JSONObject> inbox(long uid, long category) {
		return messages.values().stream().filter(m -> id(m, "to") == uid && id(m, "category") == category);
	}

	private Object record(String kind, Req r, long uid) {
		JSONObject rec = new JSONObject(new LinkedHashMap<>(r.p)).fluentPut("kind", kind).fluentPut("uid", uid).fluentPut("time", System.currentTimeMillis());
		records.add(rec);
		System.out.println("[stub server] " + kind + ": " + rec.toJSONString());
		return null;
	}

	// ---- the API ----

	private void routes() {
		// accounts
		routes.put("smspwd/send", r -> {
			String mobile = r.need("mobile");
			if (!mobile.matches("1\\d{10}")) throw new Fail(215, "not a mobile number: " + mobile);
			String code = String.format("%06d", random.nextInt(1_000_000));
			sms.put(mobile, new Object[] {code, System.currentTimeMillis() + SMS_TTL});
			System.out.println("[stub server] SMS to " + mobile + ": your code is " + code);
			return null;
		});
		routes.put("smspwd/verify", r -> {
			String mobile = r.need("mobile");
			Object[] sent = sms.get(mobile);
			if (sent == null || !sent[0].equals(r.need("smspwd"))) throw new Fail(212, "wrong code");
			if (System.currentTimeMillis() > (Long) sent[1]) throw new Fail(219, "code expired");
			sms.remove(mobile);
			JSONObject u = account("m:" + mobile, mobile.substring(0, 3) + "****" + mobile.substring(7));
			u.put("mobileNo", mobile);
			return login(u);
		});
		routes.put("v4/user/register", r -> {
			JSONObject u = account(r.need("bindtype") + ":" + r.need("thirdid"), r.need("username"));
			u.put("username", r.s("username"));
			if (r.s("bindtype").equals("0")) u.put("fetionid", r.s("thirdid"));
			for (Object[] f : r.files) u.put("portrait", url(store("portrait", (String) f[1], (byte[]) f[2])));
			tokens.put(r.need("token"), id(u, "userid")); // the app keeps the third party's token as its session token
			return login(u);
		});
		routes.put("user/getinfo", r -> {
			long uid = r.viewer();
			return userView(find(users, r.s("fuid").isEmpty() ? uid : r.num("fuid", -1)), uid);
		});
		routes.put("user/list/search", r -> {
			String name = r.need("name");
			r.signed();
			r.viewer();
			return page(users.values().stream().filter(u -> u.getString("username").contains(name)).map(u -> {
				long uid = id(u, "userid");
				return obj("userid", uid, "username", u.get("username"), "portrait", u.get("portrait"), "userinfo", u.get("userinfo"),
						"fanscounter", userView(u, 0).get("fanscounter"), "projectcounter", projectsOf(uid).count(),
						"videocounter", videos.values().stream().filter(v -> id(v, "userid") == uid).count());
			}).collect(Collectors.toList()), r.num("pagenum", 0), r.num("pagesize", 20));
		});
		// follows
		routes.put("v2/user/concern", r -> {
			long uid = r.user(), other = id(find(users, r.num("concerneduid", 0)), "userid");
			if (other == uid) throw new Fail(203, "cannot follow oneself");
			JSONObject concern = obj("concernid", nextId++, "concerntime", System.currentTimeMillis(), "concerneduid", other, "userid", uid,
					"status", 1 + follows(other, uid));
			if (!follows.add(uid + ">" + other)) {
				Fail again = new Fail(213, "already followed");
				again.data = concern;
				throw again;
			}
			message(other, uid, 2, null, "");
			return concern;
		});
		routes.put("user/cancelconcern", r -> {
			if (!follows.remove(r.user() + ">" + r.num("concerneduid", 0))) throw new Fail(213, "not followed");
			return null;
		});
		routes.put("user/list/concerncells", r -> {
			long uid = r.user(), type = r.num("type", 0);
			List<JSONObject> list = new ArrayList<>();
			for (String f : follows) {
				String[] ab = f.split(">");
				// type 1 lists the users uid follows, type 0 uid's fans (as UserManager asks for them)
				long other = Long.parseLong(ab[type == 1 ? 1 : 0]);
				if (Long.parseLong(ab[type == 1 ? 0 : 1]) != uid) continue;
				JSONObject u = users.get(other);
				list.add(obj("userid", other, "username", u.get("username"), "portrait", u.get("portrait"), "userinfo", u.get("userinfo"),
						"status", follows(uid, other) + follows(uid, other) * follows(other, uid)));
			}
			return page(list, r.num("pagenum", 0), r.num("pagesize", 20));
		});
		// projects
		routes.put("project/create", r -> {
			long uid = r.user();
			freeName(uid, r.s("name"), null);
			long pid = nextId++;
			JSONObject p = obj("projectid", pid, "projectname", r.need("name"), "typeid", r.s("typeid"), "userid", uid,
					"projectinfo", r.s("desc"), "durationday", r.num("duration", 0), "ispublic", r.num("ispublic", 1),
					"createtime", System.currentTimeMillis(), "category", 0, "isperfect", 0);
			projects.put(pid, p);
			return projectView(p, uid, List.of());
		});
		routes.put("project/update", r -> {
			long uid = r.user();
			JSONObject p = ownProject(r, uid);
			freeName(uid, r.need("name"), p);
			p.fluentPut("projectname", r.need("name")).fluentPut("typeid", r.s("typeid"))
					.fluentPut("ispublic", r.num("ispublic", 1));
			if (r.num("duration", 0) > 0) p.put("durationday", r.num("duration", 0));
			return projectView(p, uid, List.of());
		});
		routes.put("project/remove", r -> {
			long pid = id(ownProject(r, r.user()), "projectid");
			projects.remove(pid);
			videos.values().removeIf(v -> id(v, "projectid") == pid);
			return null;
		});
		Comparator<JSONObject> newest = Comparator.comparingLong(p -> -p.getLongValue("createtime"));
		Comparator<JSONObject> latest = Comparator.comparingLong(p -> -p.getLongValue("lastuploadtime"));
		routes.put("v2/project/list/byuid", r -> {
			long viewer = r.viewer(), owner = r.s("friendid").isEmpty() ? viewer : r.num("friendid", -1);
			return projectList(projectsOf(owner).filter(p -> owner == viewer || p.getIntValue("ispublic") == 1), r, viewer, newest);
		});
		routes.put("v2/project/list/byconcern", r -> {
			long uid = r.user();
			return projectList(projects.values().stream().filter(p -> follows(uid, id(p, "userid")) == 1 && p.getIntValue("ispublic") == 1), r, uid, latest);
		});
		routes.put("project/list/setting", r -> {
			long uid = r.user();
			return projectsOf(uid).map(p -> projectView(p, uid, List.of())).collect(Collectors.toList());
		});
		routes.put("v2/common/plist", r -> projectList(publicWithVideos(), r, r.viewer(),
				Comparator.comparingLong(p -> -p.getLongValue("heatcounter"))));
		routes.put("new/plist", r -> projectList(publicWithVideos(), r, r.viewer(), latest));
		routes.put("project/list/search", r -> {
			String name = r.need("name");
			r.signed();
			r.viewer();
			return page(projects.values().stream().filter(p -> p.getIntValue("ispublic") == 1 && p.getString("projectname").contains(name)).map(p -> {
				List<JSONObject> vs = videosOf(id(p, "projectid"));
				JSONObject view = projectView(p, 0, List.of());
				return obj("projectid", p.get("projectid"), "projectname", p.get("projectname"), "userid", p.get("userid"),
						"username", view.get("username"), "createtime", p.get("createtime"), "currentday", view.get("currentday"),
						"durationday", p.get("durationday"), "num", vs.size(), "thumb", vs.isEmpty() ? "" : vs.get(0).get("url_thumb"));
			}).collect(Collectors.toList()), r.num("pagenum", 0), r.num("pagesize", 20));
		});
		// videos
		routes.put("v3/video/fileupload", r -> {
			r.viewer();
			JSONObject up = obj("UUID", r.s("UUID"), "type", "video");
			for (Object[] f : r.files) {
				// The app names each part by its file name and its kind ("thumb" or "video"), in either order.
				String field = (String) f[0], name = (String) f[1], kind = field.equals("thumb") || field.equals("video") ? field : name;
				boolean video = kind.equals("video") || !kind.equals("thumb") && name.toLowerCase().endsWith(".mp4");
				String file = store(video ? "video" : "thumb", kind.equals(field) ? name : field, (byte[]) f[2]);
				if (video) up.put("video_path", file);
				else up.fluentPut("thumb_l_path", file).fluentPut("thumb_m_path", file).fluentPut("thumb_s_path", file);
			}
			if (!up.containsKey("video_path")) throw new Fail(210, "no video file in upload");
			return up;
		});
		routes.put("v3/video/create", r -> createVideo(r, r.user()));
		routes.put("v3/anonvideo/create", r -> createVideo(r, 0));
		routes.put("video/detail", r -> videoView(find(videos, r.num("videoid", 0)), r.viewer()));
		routes.put("video/getlist", r -> {
			long viewer = r.viewer();
			JSONObject p = find(projects, r.num("projectid", 0));
			if (p.getIntValue("ispublic") == 0 && id(p, "userid") != viewer) throw new Fail(209, "private project");
			List<JSONObject> vs = videosOf(id(p, "projectid"));
			int from = (int) Math.min(vs.size(), Math.max(0, r.num("offset", 0)));
			return projectView(p, viewer, vs.subList(from, (int) Math.min(vs.size(), from + r.num("pagesize", 20))));
		});
		routes.put("video/delete", r -> {
			long vid = id(ownVideo(r, r.user()), "videoid");
			videos.remove(vid);
			comments.values().removeIf(c -> id(c, "videoid") == vid);
			return null;
		});
		routes.put("video/praise", r -> {
			long uid = r.user();
			JSONObject v = find(videos, r.num("videoid", 0));
			if (!praises.add(uid + ">" + id(v, "videoid"))) throw new Fail(213, "already praised");
			message(id(v, "userid"), uid, 1, v, "");
			return null;
		});
		routes.put("video/cancelpraise", r -> {
			if (!praises.remove(r.user() + ">" + r.num("videoid", 0))) throw new Fail(213, "not praised");
			return null;
		});
		routes.put("video/playcounter", r -> {
			for (Object o : JSON.parseObject(new String(r.body, StandardCharsets.UTF_8)).getJSONArray("data")) {
				JSONObject item = (JSONObject) o, v = videos.get(item.getLongValue("videoid"));
				if (v != null) v.put("playcounter", v.getLongValue("playcounter") + item.getLongValue("playcounter"));
			}
			return null;
		});
		routes.put("share/create", r -> {
			long uid = r.user();
			JSONObject v = videos.get(r.num("videoid", 0));
			if (v != null) v.put("sharecounter", v.getLongValue("sharecounter") + 1);
			return record("share", r, uid);
		});
		// comments
		routes.put("videocomment/list", r -> {
			long viewer = r.viewer(), vid = id(find(videos, r.num("videoid", 0)), "videoid"), before = r.num("offsetcommentid", 0);
			List<JSONObject> list = comments.values().stream().filter(c -> id(c, "videoid") == vid && (before <= 0 || id(c, "commentid") < before))
					.collect(Collectors.toList());
			Collections.reverse(list);
			return page(list, 0, r.num("size", 20));
		});
		routes.put("videocomment/create", r -> {
			long uid = r.user(), cid = nextId++, replyTo = r.num("replyto", 0);
			JSONObject v = find(videos, r.num("videoid", 0)), u = users.get(uid), to = users.get(replyTo);
			String text = r.need("comment");
			JSONObject c = obj("commentid", cid, "videoid", v.get("videoid"), "comment", text, "commenter", uid, "commenter_name", u.get("username"),
					"commenter_portrait", u.get("portrait"), "publishtime", System.currentTimeMillis(), "replyto", to == null ? 0 : replyTo,
					"replyto_name", to == null ? "" : to.get("username"));
			comments.put(cid, c);
			message(id(v, "userid"), uid, 3, v, text);
			if (to != null && replyTo != id(v, "userid")) message(replyTo, uid, 4, v, text);
			return c;
		});
		routes.put("videocomment/delete", r -> {
			long uid = r.user();
			JSONObject c = find(comments, r.num("commentid", 0)), v = videos.get(id(c, "videoid"));
			if (id(c, "commenter") != uid && (v == null || id(v, "userid") != uid)) throw new Fail(209, "not your comment");
			comments.remove(id(c, "commentid"));
			return null;
		});
		// messages
		routes.put("user/getmessagelist", r -> {
			long uid = r.user(), before = r.num("offset", 0);
			List<JSONObject> list = inbox(uid, r.num("category", 0)).filter(m -> before <= 0 || id(m, "mid") < before).collect(Collectors.toList());
			Collections.reverse(list);
			list = page(list, 0, r.num("pagesize", 20));
			List<JSONObject> out = list.stream().map(m -> new JSONObject(new LinkedHashMap<>(m))).collect(Collectors.toList());
			list.forEach(m -> m.put("status", 1));
			return out;
		});
		routes.put("v2/user/getnewmsgcount", r -> {
			long uid = r.user();
			return obj("commentcount", inbox(uid, 0).filter(m -> m.getIntValue("status") == 0).count(),
					"noticecount", inbox(uid, 1).filter(m -> m.getIntValue("status") == 0).count());
		});
		routes.put("user/deletemsg", r -> {
			JSONObject m = find(messages, r.num("mid", 0));
			if (id(m, "to") != r.user()) throw new Fail(207, "no such message");
			messages.remove(id(m, "mid"));
			return null;
		});
		routes.put("user/removeallmsg", r -> {
			List<Long> mids = inbox(r.user(), r.num("category", 0)).map(m -> id(m, "mid")).collect(Collectors.toList());
			if (mids.isEmpty()) throw new Fail(207, "no messages");
			messages.keySet().removeAll(mids);
			return null;
		});
		// labels and activities
		routes.put("label/get", r -> labels(l -> l.getIntValue("isfinish") == 0));
		routes.put("activity/getunderway", r -> labels(l -> l.getIntValue("type") == 1 && l.getIntValue("isfinish") == 0));
		routes.put("activity/getfinish", r -> page(labels(l -> l.getIntValue("type") == 1 && l.getIntValue("isfinish") == 1),
				r.num("pagenum", 0), r.num("pagesize", 20)));
		routes.put("activity/getdetails", r -> {
			JSONObject l = label(r.num("id", 0));
			if (l == null) throw new Fail(207, "no such activity");
			return l;
		});
		routes.put("activity/list/getvideos", r -> {
			long viewer = r.viewer(), lid = r.num("id", 0);
			List<JSONObject> list = videos.values().stream().filter(v -> id(v, "label") == lid).map(v -> videoView(v, viewer)).collect(Collectors.toList());
			Collections.reverse(list);
			return page(list, r.num("pagenum", 0), r.num("pagesize", 20));
		});
		// the rest
		routes.put("report", r -> {
			r.need("content");
			return record("report", r, r.user());
		});
		routes.put("user/suggest", r -> {
			r.need("contents");
			return record("suggestion", r, r.user());
		});
		routes.put("v2/common/runcounter", r -> record("run" + r.s("type"), r, r.viewer()));
		routes.put("getpicture", r -> obj("id", seed.getIntValue("pictureid"), "picture_big", base + IMG + "home_big.jpg",
				"picture_middle", base + IMG + "home_middle.jpg", "picture_small", base + IMG + "home_small.jpg"));
		routes.put("get/version", r -> seed.getJSONObject("version"));
		routes.put("resource/list", r -> {
			JSONArray asked = JSON.parseArray(r.s("categorys").isEmpty() ? "[]" : r.s("categorys")), out = new JSONArray();
			for (Object o : seed.getJSONArray("resources")) {
				JSONObject cat = (JSONObject) o;
				for (Object a : asked) {
					JSONObject q = (JSONObject) a;
					if (q.getIntValue("category") == cat.getIntValue("id") && !cat.getString("version").equals(q.getString("version"))) out.add(cat);
				}
			}
			return out;
		});
	}

	private Stream<JSONObject> publicWithVideos() {
		return projects.values().stream().filter(p -> p.getIntValue("ispublic") == 1 && !videosOf(id(p, "projectid")).isEmpty());
	}

	private JSONObject createVideo(Req r, long uid) {
		JSONObject p = uid == 0 || r.num("projectid", 0) == 0 ? null : ownProject(r, uid);
		if (p != null && ended(p)) throw new Fail(217, "project has ended");
		String video = r.need("video_path");
		if (!Files.isRegularFile(fileDir.resolve(video).normalize())) throw new Fail(210, "video file not uploaded: " + video);
		long vid = nextId++, now = System.currentTimeMillis();
		JSONObject label = uid == 0 ? null : label(r.num("label", 0));
		JSONObject v = obj("videoid", vid, "projectid", p == null ? 0 : p.get("projectid"), "userid", uid, "description", r.s("description"),
				"createtime", now, "recordtime", r.num("recordtime", now), "length", r.num("length", 0), "url_video", url(video),
				"url_thumb", url(r.s("thumb_s_path")), "url_thumb_l", url(r.s("thumb_l_path")), "playcounter", 0, "sharecounter", 0,
				"status", 0, "label", label == null ? 0 : label.get("id"), "labelDetail", label);
		videos.put(vid, v);
		return videoView(v, uid);
	}
}
