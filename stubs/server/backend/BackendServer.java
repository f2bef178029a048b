/*
 * Stands in for the app's backend server (http://203.0.113.10:8080/dream/...), which can't be had here.
 * Runs and tests reach it as the JVM's HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=its port),
 * so a request arrives with the absolute URL as its URI: it routes on the path only.
 *   POST /dream/svr.do, /dream/svr/Edit.do  {method, beanName, params} -> {status, msg, result}
 *   POST /dream/upload.do                   a picture's bytes -> its URL (text/plain)
 *   GET  /dream/...                         an uploaded picture, else a plain placeholder PNG
 * The data no screen creates is read from stubs/server/data.json (or -Dbackend.data=file); users,
 * sign-ups, comments, dreams, likes and pictures sent by the app are kept in memory.
 */
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer implements HttpHandler {

	private static final String HOST = "http://203.0.113.10:8080";
	/** Rows per page of the paged lists; comments come five a page, as CommentActivity takes fewer for the last. */
	private static final int PAGE = 3, COMMENT_PAGE = 5;
	private static final Comparator<JsonObject> NEWEST_FIRST = new Comparator<JsonObject>() {
		public int compare(JsonObject a, JsonObject b) {
			return str(b, "time").compareTo(str(a, "time"));
		}
	};

	private final HttpServer server;
	private final JsonObject data;
	private final JsonArray users, acts, videos, dreams;
	private final JsonArray comments = new JsonArray(), qrcodes = new JsonArray();
	/** Likes, each "flag:resourceId:userId" (flag "1" dream, "0" video). */
	private final Set<String> ups = new HashSet<String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** Each bean.method called, in the order the calls came. */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private long lastTime;

	private BackendServer(int port) throws IOException {
		String file = System.getProperty("backend.data", "stubs/server/data.json");
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))
				.getAsJsonObject();
		users = data.getAsJsonArray("users");
		acts = data.getAsJsonArray("acts");
		videos = data.getAsJsonArray("videos");
		dreams = data.getAsJsonArray("dreams");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts the server on port (0 = a free one, see port()). */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("Backend stand-in on 127.0.0.1:" + s.port() + " (use it as the HTTP proxy)");
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		boolean post = "POST".equals(ex.getRequestMethod());
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] out = null;
		String type = "application/json; charset=UTF-8";
		if (post && path.equals("/dream/upload.do")) {
			String pic = "/dream/UPLOAD_PIC/" + (uploads.size() + 1) + ".jpg";
			uploads.put(pic, body);
			out = ("http://" + ex.getRequestHeaders().getFirst("Host") + pic).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=UTF-8";
		} else if (post && (path.equals("/dream/svr.do") || path.equals("/dream/svr/Edit.do"))) {
			JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			calls.add(str(req, "beanName") + "." + str(req, "method"));
			JsonObject answer = call(str(req, "beanName") + "." + str(req, "method"), req.get("params"));
			out = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
		} else if (!post && path.startsWith("/dream/")) {
			out = uploads.containsKey(path) ? uploads.get(path) : placeholder(path);
			type = uploads.containsKey(path) ? "image/jpeg" : "image/png";
		}
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	/** Answers bean.method, or null for one the app never calls. */
	private JsonObject call(String name, JsonElement params) {
		if (name.equals("userService.userEdit")) {
			return userEdit(params.getAsString());
		}
		List<String> p = new ArrayList<String>();
		for (JsonElement e : params.getAsJsonArray()) {
			p.add(e.getAsString());
		}
		switch (name) {
		case "userService.userLogin": {
			JsonObject u = find(users, "name", p.get(0));
			if (u == null || !str(u, "password").equals(p.get(1))) {
				return answer(401, "wrong name or password", null);
			}
			return ok(login(u));
		}
		case "userService.userReg": {
			if (find(users, "name", p.get(0)) != null) {
				return answer(409, "name already taken", null);
			}
			JsonObject u = new JsonObject();
			u.addProperty("userId", users.size() + 1);
			u.addProperty("name", p.get(0));
			u.addProperty("password", p.get(1));
			u.addProperty("phone", "");
			u.addProperty("nickName", p.get(0));
			u.addProperty("realName", "");
			u.addProperty("headPic", HOST + "/dream/HEAD_PIC/" + (users.size() + 1) + ".png");
			u.addProperty("brief", "");
			users.add(u);
			return ok(login(u));
		}
		case "userService.userInfo": {
			JsonObject u = find(users, "userId", p.get(0));
			return u == null ? answer(404, "no such user", null) : ok(userResult(u));
		}
		case "actService.getNewActs":
			return ok(rows(first(sorted(acts), PAGE), "act", p.get(0)));
		case "actService.getAvailableActsByType": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			String now = stamp(System.currentTimeMillis());
			for (JsonObject a : all(acts)) {
				if (str(a, "type").equals(p.get(0)) && str(a, "end").compareTo(now) > 0) {
					list.add(a);
				}
			}
			return ok(rows(page(list, p.get(2)), "act", p.get(1)));
		}
		case "qrCodeService.addQrCode": {
			for (JsonObject q : all(qrcodes)) {
				if (str(q, "resourceId").equals(p.get(0)) && str(q, "userId").equals(p.get(1))) {
					return answer(409, "already signed up", null);
				}
			}
			JsonObject q = new JsonObject();
			q.addProperty("qrId", qrcodes.size() + 1);
			q.addProperty("resourceId", Integer.parseInt(p.get(0)));
			q.addProperty("userId", Integer.parseInt(p.get(1)));
			q.addProperty("time", now());
			qrcodes.add(q);
			return ok(q);
		}
		case "qrCodeService.getQrByUserId":
			return ok(rows(sorted(filter(qrcodes, "userId", p.get(0))), "qr", p.get(0)));
		case "chinaModelService.getModels": {
			JsonObject r = new JsonObject();
			r.add("cmList", data.get("models"));
			return ok(r);
		}
		case "donateService.getDots":
			return ok(data.get("donates"));
		case "donateService.getDonateDetail":
			return ok(array(filter(data.getAsJsonArray("donateDetails"), "donateId", p.get(0))));
		case "videoService.getAllVideoThumb": {
			JsonArray r = new JsonArray();
			for (JsonObject t : all(data.getAsJsonArray("videoTypes"))) {
				JsonObject group = new JsonObject();
				group.addProperty("type", str(t, "typeName"));
				group.add("video", array(first(sorted(filter(videos, "videoType", str(t, "videoType"))), 2)));
				r.add(group);
			}
			return ok(r);
		}
		case "videoService.getVideosByType":
			return ok(rows(page(filter(videos, "videoType", p.get(0)), p.get(2)), "video", p.get(1)));
		case "upService.addUp":
			if (!ups.add(p.get(2) + ":" + p.get(0) + ":" + p.get(1))) {
				return answer(409, "already liked", null);
			}
			return ok(null);
		case "commentService.getCommByResId": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject c : all(comments)) {
				if (str(c, "flag").equals(p.get(0)) && str(c, "resourceId").equals(p.get(1))) {
					list.add(c);
				}
			}
			return ok(rows(page(list, p.get(2), COMMENT_PAGE), "comment", null));
		}
		case "commentService.addComment": {
			JsonObject c = new JsonObject();
			c.addProperty("commId", comments.size() + 1);
			c.addProperty("text", p.get(0));
			c.addProperty("resourceId", Integer.parseInt(p.get(1)));
			c.addProperty("flag", p.get(2));
			c.addProperty("userId", Integer.parseInt(p.get(3)));
			c.addProperty("time", now());
			comments.add(c);
			return ok(c);
		}
		case "dreamService.getDreamsByDate":
			return ok(rows(page(all(dreams), p.get(1)), "dream", p.get(0)));
		case "dreamService.getDreamsByUserId":
			return ok(rows(page(filter(dreams, "userId", p.get(0)), p.get(1)), "dream", p.get(0)));
		case "dreamService.getDreamHelpByUserId": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject d : all(dreams)) {
				if (ups.contains("1:" + str(d, "dreamId") + ":" + p.get(0))) {
					list.add(d);
				}
			}
			return ok(rows(page(list, p.get(1)), "dream", p.get(0)));
		}
		case "dreamService.getDreamsByPg": {
			// the hottest first (most likes, then newest); a page goes on after the row with the given dreamId
			List<JsonObject> list = sorted(dreams);
			Collections.sort(list, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return upNum("1", str(b, "dreamId")) - upNum("1", str(a, "dreamId"));
				}
			});
			int from = 0;
			for (int i = 0; i < list.size(); i++) {
				if (str(list.get(i), "dreamId").equals(p.get(0))) {
					from = i + 1;
				}
			}
			return ok(rows(first(list.subList(from, list.size()), PAGE), "dream", p.get(1)));
		}
		case "dreamService.addDream": {
			JsonObject d = new JsonObject();
			d.addProperty("dreamId", dreams.size() + 1);
			d.addProperty("userId", Integer.parseInt(p.get(2)));
			d.addProperty("dreamUrl", p.get(0));
			d.addProperty("brief", p.get(1));
			d.addProperty("progress", 0);
			d.addProperty("time", now());
			dreams.add(d);
			JsonObject r = new JsonObject();
			r.addProperty("status", "ok");
			return ok(r);
		}
		case "regionService.getRegions":
			return ok(data.get("regions"));
		case "dreamSquareService.getDsByRegionId": {
			JsonObject r = new JsonObject();
			r.add("bgPic", data.get("bgPic"));
			r.add("dsList", array("-1".equals(p.get(0)) ? all(data.getAsJsonArray("squares"))
					: filter(data.getAsJsonArray("squares"), "regionId", p.get(0))));
			return ok(r);
		}
		default:
			return null;
		}
	}

	/** "userId,7,nickName,Tom,brief,hi": stores each key,value pair after the id on that user. */
	private JsonObject userEdit(String params) {
		String[] f = params.split(",");
		JsonObject u = find(users, "userId", f[1]);
		for (int i = 2; i + 1 < f.length; i += 2) {
			u.addProperty(f[i], f[i + 1]);
		}
		return ok(userResult(u));
	}

	private static JsonObject login(JsonObject u) {
		JsonObject r = userResult(u);
		r.add("phone", u.get("phone"));
		return r;
	}

	/** {user: the user without the password} */
	private static JsonObject userResult(JsonObject u) {
		JsonObject user = u.deepCopy();
		user.remove("password");
		JsonObject r = new JsonObject();
		r.add("user", user);
		return r;
	}

	/** One answer row per kind of list, as the app's entities read it; userId is the asking user. */
	private JsonArray rows(List<JsonObject> list, String kind, String userId) {
		JsonArray r = new JsonArray();
		for (JsonObject o : list) {
			JsonObject row = new JsonObject();
			if (kind.equals("act")) {
				row.add("result", o);
				row.add("start", o.get("start"));
				row.add("end", o.get("end"));
				row.add("time", o.get("time"));
				for (int t = 3; t <= 5; t++) {
					List<JsonObject> ofType = sorted(filter(acts, "type", String.valueOf(t)));
					row.add("pic" + (t - 2), ofType.isEmpty() ? null : ofType.get(0).get("actPic"));
				}
			} else if (kind.equals("qr")) {
				JsonObject act = find(acts, "actId", str(o, "resourceId"));
				row.add("act", act);
				row.add("start", act.get("start"));
				row.add("end", act.get("end"));
				row.add("qrcode", o);
			} else if (kind.equals("video")) {
				String id = str(o, "videoId");
				row.add("result", o);
				row.addProperty("upNum", upNum("0", id));
				row.addProperty("commNum", commNum("0", id));
				row.addProperty("isUp", ups.contains("0:" + id + ":" + userId) ? 1 : 0);
				row.add("time", o.get("time"));
			} else if (kind.equals("comment")) {
				JsonObject u = find(users, "userId", str(o, "userId"));
				row.add("userName", u.get("name"));
				row.add("headPic", u.get("headPic"));
				row.add("time", o.get("time"));
				row.add("comm", o);
			} else {
				String id = str(o, "dreamId");
				JsonObject u = find(users, "userId", str(o, "userId"));
				row.add("result", o);
				row.addProperty("isup", ups.contains("1:" + id + ":" + userId) ? 1 : 0);
				row.add("nickName", u.get("nickName"));
				row.add("headimg", u.get("headPic"));
				row.addProperty("upNum", upNum("1", id));
				row.addProperty("commNum", commNum("1", id));
				row.add("time", o.get("time"));
			}
			r.add(row);
		}
		return r;
	}

	private int upNum(String flag, String id) {
		int n = 0;
		for (String up : ups) {
			if (up.startsWith(flag + ":" + id + ":")) {
				n++;
			}
		}
		return n;
	}

	private int commNum(String flag, String id) {
		int n = 0;
		for (JsonObject c : all(comments)) {
			if (str(c, "flag").equals(flag) && str(c, "resourceId").equals(id)) {
				n++;
			}
		}
		return n;
	}

	/** Newest first, the page after the row whose time is cursor ("" = the first page). */
	private static List<JsonObject> page(List<JsonObject> list, String cursor) {
		return page(list, cursor, PAGE);
	}

	private static List<JsonObject> page(List<JsonObject> list, String cursor, int size) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : sorted(list)) {
			if (r.size() < size && (cursor.isEmpty() || str(o, "time").compareTo(cursor) < 0)) {
				r.add(o);
			}
		}
		return r;
	}

	private static List<JsonObject> sorted(Iterable<JsonElement> arr) {
		return sorted(all(arr));
	}

	private static List<JsonObject> sorted(List<JsonObject> list) {
		List<JsonObject> r = new ArrayList<JsonObject>(list);
		Collections.sort(r, NEWEST_FIRST);
		return r;
	}

	private static List<JsonObject> first(List<JsonObject> list, int n) {
		return list.subList(0, Math.min(n, list.size()));
	}

	private static List<JsonObject> all(Iterable<JsonElement> arr) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonElement e : arr) {
			r.add(e.getAsJsonObject());
		}
		return r;
	}

	private static List<JsonObject> filter(JsonArray arr, String key, String value) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : all(arr)) {
			if (str(o, key).equals(value)) {
				r.add(o);
			}
		}
		return r;
	}

	private static JsonObject find(JsonArray arr, String key, String value) {
		List<JsonObject> r = filter(arr, key, value);
		return r.isEmpty() ? null : r.get(0);
	}

	private static JsonArray array(List<JsonObject> list) {
		JsonArray r = new JsonArray();
		for (JsonObject o : list) {
			r.add(o);
		}
		return r;
	}

	private static String str(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	private static JsonObject ok(JsonElement result) {
		return answer(200, "ok", result);
	}

	private static JsonObject answer(int status, String msg, JsonElement result) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("msg", msg);
		o.add("result", result);
		return o;
	}

	/** A new row's time, later than every earlier one, in tenths of a second as the app's lists page by it. */
	private String now() {
		lastTime = Math.max(System.currentTimeMillis() / 100 * 100, lastTime + 100);
		return stamp(lastTime);
	}

	private static String stamp(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)) + "." + ms % 1000 / 100;
	}

	/** A small solid PNG, its colour taken from the path so pictures are told apart. */
	private static byte[] placeholder(String path) throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.4f, 0.9f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
