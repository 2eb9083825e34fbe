// Stand-in for the content server (CMS, port 8084, paths under /CMSPlus/dlna) and the upgrade
// server (TMS, port 8083): one JDK HttpServer program answering from the catalogue it ships
// (cms/catalogue.json and cms/posters/*.png on the classpath). Channel progress and schedule play
// states are computed from the current time; schedules are times of day, so any day can be built.
package stubs.cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmsServer {
	private static final String BASE = "/CMSPlus/dlna/";
	private final JSONObject catalogue;
	private final JSONObject release;
	private volatile String version;
	/** Requests whose query holds this text are answered 1.5 s late, as over a slow network. */
	public volatile String slow;
	private HttpServer cms;
	private HttpServer tms;
	private ExecutorService pool;

	private CmsServer() throws Exception {
		catalogue = new JSONObject(new String(resource("catalogue.json"), StandardCharsets.UTF_8));
		release = catalogue.getJSONObject("release");
		version = release.getString("versionCode");
	}

	public static CmsServer start() throws Exception {
		CmsServer server = new CmsServer();
		server.pool = Executors.newCachedThreadPool();
		server.cms = HttpServer.create(new InetSocketAddress(8084), 0);
		server.cms.createContext(BASE, server.handler(true));
		server.cms.setExecutor(server.pool);
		server.cms.start();
		server.tms = HttpServer.create(new InetSocketAddress(8083), 0);
		server.tms.createContext("/tms_manage/", server.handler(false));
		server.tms.setExecutor(server.pool);
		server.tms.start();
		return server;
	}

	public void stop() {
		cms.stop(0);
		tms.stop(0);
		pool.shutdownNow();
	}

	/** Puts a release with this version string on the upgrade server. */
	public void setRelease(String versionCode) {
		version = versionCode;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("CmsServer: CMS on :8084" + BASE + ", TMS on :8083/tms_manage/");
	}

	private HttpHandler handler(final boolean isCms) {
		return new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				System.out.println("CmsServer " + ex.getRequestMethod() + " " + ex.getRequestURI());
				try {
					byte[] body = ex.getRequestBody().readAllBytes();
					String query = "POST".equals(ex.getRequestMethod()) ? new String(body, StandardCharsets.ISO_8859_1)
							: ex.getRequestURI().getRawQuery();
					String host = "http://" + ex.getRequestHeaders().getFirst("Host");
					if (slow != null && query != null && query.contains(slow)) {
						Thread.sleep(1500);
					}
					if (isCms) {
						cms(ex, path.substring(BASE.length()), params(query), host);
					} else {
						tms(ex, path, params(query), host);
					}
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
			}
		};
	}

	private void cms(HttpExchange ex, String call, Map<String, String> q, String host) throws Exception {
		JSONObject res = new JSONObject();
		long now = System.currentTimeMillis();
		if (call.equals("GetColumnList")) {
			res.put("code", q.get("clientid").isEmpty() ? 1 : 0);
			JSONArray list = new JSONArray();
			JSONArray columns = catalogue.getJSONArray("columns");
			for (int i = 0; !q.get("clientid").isEmpty() && i < columns.length(); i++) {
				list.put(new JSONObject().put("id", columns.getJSONObject(i).getInt("id"))
						.put("name", columns.getJSONObject(i).getString("name")));
			}
			res.put("columns", list);
		} else if (call.equals("GetChannelList")) {
			res.put("code", q.get("clientid").isEmpty() ? 1 : 0).put("timestamp", now);
			JSONArray list = new JSONArray();
			for (JSONObject channel : q.get("clientid").isEmpty() ? new ArrayList<JSONObject>()
					: channels(q.get("columnid"), q.get("areaid"))) {
				for (Slot slot : day(channel, now, 0)) {
					if (slot.start <= now && now < slot.end) {
						list.put(new JSONObject().put("uuid", channel.getString("id"))
								.put("name", channel.getString("name")).put("programName", slot.name)
								.put("startTime", time(slot.start)).put("endTime", time(slot.end))
								.put("progress", (int) ((now - slot.start) * 100 / (slot.end - slot.start)))
								.put("logoUrl", host + BASE + "poster/" + channel.getString("logo") + ".png"));
					}
				}
			}
			res.put("channels", list);
		} else if (call.equals("GetPositionInfo")) {
			res.put("result", q.get("opid").isEmpty() ? 1 : 0);
			JSONArray carousel = new JSONArray();
			JSONArray keys = catalogue.getJSONArray("carousel");
			for (int i = 0; i < keys.length(); i++) {
				carousel.put(product(program(keys.getString(i)), host, false));
			}
			JSONArray categories = new JSONArray();
			List<JSONObject> sorted = list(catalogue.getJSONArray("categories"));
			sorted.sort(Comparator.comparingInt(c -> c.optInt("sequence")));
			for (JSONObject category : sorted) {
				categories.put(new JSONObject().put("name", category.getString("name"))
						.put("categoryid", category.getString("id")).put("sequence", category.getInt("sequence"))
						.put("positionlist", programs(category.getString("id"), null, host)));
			}
			res.put("positionlist", carousel).put("categorylist", categories);
		} else if (call.equals("programlist")) {
			boolean known = false;
			for (JSONObject category : list(catalogue.getJSONArray("categories"))) {
				known |= category.getString("id").equals(q.get("categoryid"));
			}
			res.put("code", known ? 0 : 1).put("programlist", programs(q.get("categoryid"), null, host));
		} else if (call.equals("search")) {
			String keyword = q.get("keyword").trim();
			res.put("code", 0).put("programlist", keyword.isEmpty() ? new JSONArray()
					: programs(null, keyword.split("\\s+"), host));
		} else if (call.equals("programinfo")) {
			JSONObject program = program(q.get("programid"));
			res.put("code", program == null ? 1 : 0);
			if (program != null) {
				res.put("program", product(program, host, true));
			}
		} else if (call.equals("playurl")) {
			String path = playPath(Integer.parseInt(q.get("programtype")), q.get("programid"), q.get("channelid"), now);
			res.put("code", path == null ? 1 : 0).put("playurl", path == null ? "" : host + BASE + path);
		} else if (call.equals("schedule")) {
			JSONObject channel = channel(q.get("channelid"));
			res.put("code", channel == null ? 1 : 0);
			JSONArray list = new JSONArray();
			long base = q.get("requestdata").matches("[1-9][0-9]*") ? Long.parseLong(q.get("requestdata")) : now;
			for (Slot slot : channel == null ? new ArrayList<Slot>() : day(channel, base, Integer.parseInt(q.get("day")))) {
				list.put(new JSONObject().put("programid", slot.id).put("programname", slot.name)
						.put("starttime", time(slot.start)).put("endtime", time(slot.end)).put("state", slot.state(now)));
			}
			res.put("schedule", list);
		} else if (call.startsWith("poster/") && resource("posters/" + call.substring(7)) != null) {
			send(ex, 200, "image/png", resource("posters/" + call.substring(7)));
			return;
		} else if (call.startsWith("media/") && call.split("/").length == 3) {
			String[] part = call.split("/");
			String id = part[2].replace(".mp4", "");
			int type = part[1].equals("vod") ? 0 : part[1].equals("live") ? 1 : 2;
			if (call.equals(playPath(type, type == 1 ? "" : id, type == 1 ? id : "", now))) {
				// The body is one line of text sent as video/mp4, not playable video as a real
				// content server would stream for a play URL.
				send(ex, 200, "video/mp4", ("stand-in media " + call + "\n").getBytes(StandardCharsets.UTF_8));
				return;
			}
			res = null;
		} else {
			res = null;
		}
		if (res == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "application/json;charset=UTF-8", res.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void tms(HttpExchange ex, String path, Map<String, String> q, String host) throws Exception {
		String file = release.getString("appName") + "-" + version + ".apk";
		if (path.equals("/tms_manage/intf/intdtxytgioyf") && release.getString("appName").equals(q.get("appName"))) {
			JSONObject res = new JSONObject().put("versionCode", version)
					.put("apkUrl", host + "/tms_manage/apk/" + file)
					.put("versionInfo", release.getString("versionInfo")).put("apkSize", release.getInt("apkSize"));
			send(ex, 200, "application/json;charset=UTF-8", res.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/tms_manage/apk/" + file)) {
			// Not a real package: a file of the announced size, which the app's package check refuses.
			byte[] apk = new byte[release.getInt("apkSize")];
			byte[] line = (file + " stand-in package\n").getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < apk.length; i++) {
				apk[i] = line[i % line.length];
			}
			send(ex, 200, "application/vnd.android.package-archive", apk);
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Path (under BASE) of what plays for programtype 0 VOD, 1 live, 2 replay; null when nothing may play. */
	private String playPath(int type, String programid, String channelid, long now) throws Exception {
		if (type == 0) {
			// A series key plays its first episode; an episode key is "<series key>-NN".
			int dash = programid.indexOf('-');
			JSONObject program = program(dash < 0 ? programid : programid.substring(0, dash));
			if (program == null) {
				return null;
			}
			List<String> episodes = episodeKeys(program);
			if (dash < 0) {
				return "media/vod/" + (episodes.isEmpty() ? programid : episodes.get(0)) + ".mp4";
			}
			return episodes.contains(programid) ? "media/vod/" + programid + ".mp4" : null;
		}
		if (type == 1) {
			return channel(channelid) == null ? null : "media/live/" + channelid + ".mp4";
		}
		int dash = programid.lastIndexOf('-');
		JSONObject channel = dash < 0 ? null : channel(programid.substring(0, dash));
		if (channel == null) {
			return null;
		}
		long at = new SimpleDateFormat("yyyyMMddHHmm").parse(programid.substring(dash + 1)).getTime();
		for (Slot slot : day(channel, at, 0)) {
			if (slot.id.equals(programid) && slot.state(now) == 0) {
				return "media/replay/" + programid + ".mp4";
			}
		}
		return null;
	}

	private static class Slot {
		String id, name;
		long start, end;
		boolean noreplay;

		/** 0 replay, 1 replay without URL, 2 live, 3 later. */
		int state(long now) {
			return now >= end ? (noreplay ? 1 : 0) : now >= start ? 2 : 3;
		}
	}

	/** The channel's programs on the day of base plus offset days. */
	private List<Slot> day(JSONObject channel, long base, int offset) throws Exception {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(base);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DATE, offset);
		long midnight = day.getTimeInMillis();
		day.add(Calendar.DATE, 1);
		List<Slot> slots = new ArrayList<Slot>();
		for (JSONObject entry : list(channel.getJSONArray("schedule"))) {
			String[] hm = entry.getString("time").split(":");
			Slot slot = new Slot();
			slot.start = midnight + (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])) * 60000L;
			slot.end = day.getTimeInMillis();
			slot.name = entry.getString("name");
			slot.noreplay = entry.optBoolean("noreplay");
			slot.id = channel.getString("id") + "-" + new SimpleDateFormat("yyyyMMddHHmm").format(new Date(slot.start));
			if (!slots.isEmpty()) {
				slots.get(slots.size() - 1).end = slot.start;
			}
			slots.add(slot);
		}
		return slots;
	}

	/** Channels of the column that are shown in the area (a channel with "areas" only there). */
	private List<JSONObject> channels(String columnid, String areaid) throws Exception {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject channel : list(catalogue.getJSONArray("channels"))) {
			boolean inArea = !channel.has("areas") || holds(channel.getJSONArray("areas"), areaid);
			if (inArea && holds(channel.getJSONArray("columns"), columnid)) {
				result.add(channel);
			}
		}
		return result;
	}

	/** Programs of a category (categoryid != null) or whose title holds every word. */
	private JSONArray programs(String categoryid, String[] words, String host) throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject program : list(catalogue.getJSONArray("programs"))) {
			boolean match = categoryid == null || program.getString("category").equals(categoryid);
			for (int i = 0; words != null && i < words.length; i++) {
				match &= program.getString("title").contains(words[i]);
			}
			if (match) {
				result.put(product(program, host, false));
			}
		}
		return result;
	}

	private JSONObject product(JSONObject program, String host, boolean detail) throws Exception {
		String imageUrl = host + BASE + "poster/" + program.getString("poster") + ".png";
		JSONObject product = new JSONObject().put("programid", program.getString("key")).put("programname", program.getString("title"))
				.put("imageUrl", imageUrl).put("seriesflag", program.optInt("episodes") > 0 ? 1 : 0);
		if (detail) {
			JSONArray episodes = new JSONArray();
			List<String> keys = episodeKeys(program);
			for (int i = 0; i < keys.size(); i++) {
				episodes.put(new JSONObject().put("programid", keys.get(i)).put("programname", "第" + (i + 1) + "集")
						.put("imageUrl", imageUrl).put("seriesflag", 0));
			}
			product.put("description", program.getString("description")).put("episodes", episodes);
		}
		return product;
	}

	private static List<String> episodeKeys(JSONObject program) {
		List<String> keys = new ArrayList<String>();
		for (int i = 1; i <= program.optInt("episodes"); i++) {
			keys.add(program.optString("key") + (i < 10 ? "-0" : "-") + i);
		}
		return keys;
	}

	private JSONObject program(String key) throws Exception {
		for (JSONObject program : list(catalogue.getJSONArray("programs"))) {
			if (program.getString("key").equals(key)) {
				return program;
			}
		}
		return null;
	}

	private JSONObject channel(String id) throws Exception {
		for (JSONObject channel : list(catalogue.getJSONArray("channels"))) {
			if (channel.getString("id").equals(id)) {
				return channel;
			}
		}
		return null;
	}

	private static boolean holds(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				list.add(array.optJSONObject(i));
			}
		}
		return list;
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** Parameters of a query string or form body; an absent one reads as "". */
	private static Map<String, String> params(String query) throws Exception {
		Map<String, String> map = new HashMap<String, String>() {
			public String get(Object key) {
				return containsKey(key) ? super.get(key) : "";
			}
		};
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static byte[] resource(String name) throws IOException {
		InputStream is = CmsServer.class.getResourceAsStream("/cms/" + name);
		if (is == null) {
			return null;
		}
		try (is) {
			return is.readAllBytes();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
