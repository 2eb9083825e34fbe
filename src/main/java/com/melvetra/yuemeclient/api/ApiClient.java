/*
 * Calls CMS JSON endpoints over HTTP GET and turns each reply into the app's model objects. Each
 * public method builds a query URL with encode, then fetches and parses it through get. Fields are
 * read with the org.json opt accessors, so missing fields become 0, empty strings or empty lists
 * instead of errors. A null from get, or a non-zero code in the methods that check one, reaches
 * the caller as null. Product parsing is shared through product and products, which recurse into
 * episodes.
 */
package com.melvetra.yuemeclient.api;

import com.melvetra.yuemeclient.config.AppConstants;
import com.melvetra.yuemeclient.model.Endpoint;
import com.melvetra.yuemeclient.model.Option;
import com.melvetra.yuemeclient.model.Station;
import com.melvetra.yuemeclient.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 内容服务器(CMS)的接口。每个接口都是GET，返回JSON；服务器连不上或返回出错时返回null
 */
public class ApiClient {

	/**
	 * 栏目列表，url以?结尾
	 */
	public static Result getColumns(String url, String clientid, String areaid) {
		// Parameters are appended with no separator, so the caller's url must already end with ?.
		// For example, a url ending in columns? becomes columns?clientid=a&areaid=b.
		JSONObject jso = get(url + "clientid=" + encode(clientid) + "&areaid=" + encode(areaid));
		if (jso == null) {
			return null;
		}
		ArrayList<Option> options = new ArrayList<Option>();
		JSONArray columns = jso.optJSONArray("columns");
		// A missing columns array leaves the list empty rather than failing, because the null
		// check sits in the loop condition.
		for (int i = 0; columns != null && i < columns.length(); i++) {
			JSONObject column = columns.optJSONObject(i);
			options.add(new Option(column.optInt("id"), column.optString("name")));
		}
		// The code is not checked here. A reply without code yields -1, and the caller decides
		// what a non-zero code means.
		return new Result(jso.optInt("code", -1), options);
	}

	/**
	 * 栏目下的频道和各频道正在播的节目，url以?结尾
	 */
	public static Feed getChannels(String url, String clientid, int columnid, String areaid) {
		// columnid is an int and is appended unencoded; the string values pass through encode.
		JSONObject jso = get(url + "clientid=" + encode(clientid) + "&columnid=" + columnid + "&areaid=" + encode(areaid));
		if (jso == null) {
			return null;
		}
		ArrayList<Endpoint> endpoints = new ArrayList<Endpoint>();
		JSONArray channels = jso.optJSONArray("channels");
		for (int i = 0; channels != null && i < channels.length(); i++) {
			JSONObject channel = channels.optJSONObject(i);
			endpoints.add(new Endpoint(channel.optString("uuid"), channel.optString("name"),
					channel.optString("programName"), channel.optString("startTime"),
					channel.optString("endTime"), channel.optInt("progress"), channel.optString("logoUrl")));
		}
		// timestamp is 0 when the reply has none.
		return new Feed(jso.optInt("code", -1), endpoints, jso.optLong("timestamp"));
	}

	/**
	 * 点播首页：轮播和各分类的节目
	 */
	public static Index getPositions(String url, String opid) {
		// Unlike getColumns, this adds the ? itself, so url must be the bare endpoint.
		JSONObject jso = get(url + "?opid=" + encode(opid));
		if (jso == null) {
			return null;
		}
		ArrayList<Section> sections = new ArrayList<Section>();
		JSONArray categorylist = jso.optJSONArray("categorylist");
		for (int i = 0; categorylist != null && i < categorylist.length(); i++) {
			JSONObject category = categorylist.optJSONObject(i);
			sections.add(new Section(category.optString("name"), category.optString("categoryid"),
					category.optInt("sequence"), products(category.optJSONArray("positionlist"))));
		}
		// Reads result rather than code. The top-level positionlist becomes the carousel products,
		// and each category keeps its own product list.
		return new Index(jso.optInt("result", -1), products(jso.optJSONArray("positionlist")), sections);
	}

	/**
	 * 分类下的全部节目
	 */
	public static Playback getPrograms(String url, String categoryid) {
		JSONObject jso = get(url + "?categoryid=" + encode(categoryid));
		// Only code 0 counts as success. A missing code reads as -1 and also returns null.
		if (jso == null || jso.optInt("code", -1) != 0) {
			return null;
		}
		return new Playback(products(jso.optJSONArray("programlist")));
	}

	/**
	 * 节目详情，剧集带分集
	 */
	public static Product getProgramInfo(String programid) {
		JSONObject jso = get(AppConstants.CMS_URL + "/programinfo?programid=" + encode(programid));
		if (jso == null || jso.optInt("code", -1) != 0) {
			return null;
		}
		// A missing program object makes product return null, so the caller gets null both on
		// failure and on an empty reply.
		return product(jso.optJSONObject("program"));
	}

	/**
	 * 标题包含全部关键字的节目
	 */
	public static Playback search(String keyword) {
		JSONObject jso = get(AppConstants.CMS_URL + "/search?keyword=" + encode(keyword));
		if (jso == null || jso.optInt("code", -1) != 0) {
			return null;
		}
		return new Playback(products(jso.optJSONArray("programlist")));
	}

	/**
	 * 播放地址；programtype 0点播 1直播 2回看
	 */
	public static String getPlayUrl(String programid, String channelid, String spid, int programtype) {
		JSONObject jso = get(AppConstants.CMS_URL + "/playurl?programid=" + encode(programid)
				+ "&channelid=" + encode(channelid) + "&spid=" + encode(spid) + "&programtype=" + programtype);
		if (jso == null || jso.optInt("code", -1) != 0) {
			return null;
		}
		// optString gives an empty string, not null, when playurl is absent. A reply with code 0
		// but no address therefore returns "".
		return jso.optString("playurl");
	}

	/**
	 * 频道节目单，day -1昨天 0今天 1明天（相对requestdata那天）
	 */
	public static ArrayList<Station> getSchedule(String channelid, long requestdata, int day) {
		// requestdata is passed as-is, and day selects a day relative to it.
		JSONObject jso = get(AppConstants.CMS_URL + "/schedule?channelid=" + encode(channelid)
				+ "&requestdata=" + requestdata + "&day=" + day);
		if (jso == null || jso.optInt("code", -1) != 0) {
			return null;
		}
		ArrayList<Station> stations = new ArrayList<Station>();
		JSONArray schedule = jso.optJSONArray("schedule");
		for (int i = 0; schedule != null && i < schedule.length(); i++) {
			JSONObject program = schedule.optJSONObject(i);
			stations.add(new Station(program.optString("programid"), program.optString("programname"),
					program.optString("starttime"), program.optString("endtime"), program.optInt("state")));
		}
		return stations;
	}

	/**
	 * Returns an empty list, never null, for a null array. Elements that are not objects become
	 * null entries through product.
	 */
	private static ArrayList<Product> products(JSONArray array) {
		ArrayList<Product> list = new ArrayList<Product>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(product(array.optJSONObject(i)));
		}
		return list;
	}

	/**
	 * episodes is parsed with products, so an episode may carry episodes of its own. A missing
	 * array gives an empty list.
	 */
	private static Product product(JSONObject jso) {
		if (jso == null) {
			return null;
		}
		return new Product(jso.optString("programid"), jso.optString("programname"), jso.optString("imageUrl"),
				jso.optInt("seriesflag"), jso.optString("description"), products(jso.optJSONArray("episodes")));
	}

	/**
	 * A null value is sent as an empty parameter. UTF-8 is a charset every Java platform must
	 * support, so the empty-string fallback does not run in practice.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Blocks the calling thread for up to 5 s while connecting and up to 10 s per read. On
	 * Android, network calls must run off the main thread.
	 */
	private static JSONObject get(String url) {
		Utils.print("melvetra", "ApiClient " + url);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// Any status other than 200 gives null.
			if (conn.getResponseCode() != 200) {
				Utils.print("melvetra", "ApiClient http " + conn.getResponseCode());
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			// Bytes are collected first and decoded as UTF-8 in one pass, so multi-byte characters
			// split across reads stay intact. A body that is not a JSON object throws and ends in
			// the catch.
			return new JSONObject(bos.toString("UTF-8"));
		} catch (Exception e) {
			Utils.print("melvetra", "ApiClient " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
