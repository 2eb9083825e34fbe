/*
 * Stand-in for the TV box (set-top box) the phone app binds to, its TCP side.
 * It listens on TCP 11211 on all addresses and reads one UTF-8 line per connection: an AES line
 * (shared key) is a remote-control key code applied to the box's own state, {"ime":...} sets the
 * text of its input field, pushToTV starts a program and pullToPhone reports the playing one.
 * main() also starts the box's UPnP renderer (stubs.box.BoxRenderer).
 */
package stubs.box;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.jstel.utils.EncryptUtil;
import org.json.JSONObject;

public class TvBox {
	public static final int PORT = 11211;
	static final String KEY = "Fut24f3u9ja92iU932jf2h==";

	public static final String POWER = "4124792", HOME = "54782", MENU = "793168", BACK = "51367",
			AUDIOSL = "98764", AUDIORE = "103246", AUDIOUP = "31488", AUDIODOWN = "27923",
			UP = "87634", DOWN = "347843", LEFT = "5367", RIGHT = "358983", ENTER = "58492",
			MYIME = "468542", DEFAULTIME = "859864";

	private final ServerSocket server;
	private final List<String> keys = new ArrayList<String>();
	private boolean powerOn = true;
	private int volume = 50;
	private boolean mute = false;
	private boolean crossScreenIme = false;
	private String inputText = "";
	private JSONObject playing = null;
	private long playingSince = 0;

	private TvBox() throws IOException {
		server = new ServerSocket(PORT);
		new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "TvBox").start();
	}

	public static TvBox start() throws IOException {
		TvBox box = new TvBox();
		log("listening on TCP " + PORT);
		return box;
	}

	public void stop() throws IOException {
		server.close();
	}

	private void accept() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "utf-8")).readLine();
				if (line == null) {
					continue;
				}
				String reply = handle(line.trim());
				if (reply != null) {
					PrintWriter pw = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "utf-8"), true);
					pw.println(reply);
				}
			} catch (Exception e) {
				if (!server.isClosed()) {
					log("connection failed: " + e);
				}
			}
		}
	}

	synchronized String handle(String line) throws Exception {
		if (!line.startsWith("{")) {
			String code;
			try {
				code = EncryptUtil.AESDecode(line, KEY);
			} catch (Exception e) {
				log("not a key command, ignored: " + line);
				return null;
			}
			key(code);
			return null;
		}
		JSONObject req = new JSONObject(line);
		if (req.has("ime")) {
			String text = req.getString("ime");
			inputText = "cleanallmsg".equals(text) ? "" : text;
			log("input text = \"" + inputText + "\"");
			return null;
		}
		if (req.has("pushToTV")) {
			JSONObject p = req.getJSONObject("pushToTV");
			int result = 0;
			if (p.optString("programid", "").isEmpty()) {
				result = 1001; // no such program
			} else if (!powerOn) {
				result = 1002; // in standby
			} else if (p.optInt("programtype", -1) < 0 || p.optInt("programtype", -1) > 2) {
				result = 1003; // unsupported program type
			} else {
				playing = p;
				playingSince = System.currentTimeMillis() - p.optLong("duration", 0) * 1000;
			}
			log("pushToTV " + p + " -> " + result);
			return new JSONObject().put("pushToTV", new JSONObject().put("pushresult", result).toString()).toString();
		}
		if (req.has("pullToPhone")) {
			JSONObject r = new JSONObject();
			if (playing == null) {
				r.put("pullresult", 2002);
			} else {
				r.put("pullresult", 0).put("programid", playing.getString("programid"))
						.put("channelid", playing.optString("channelid", ""))
						.put("duration", (System.currentTimeMillis() - playingSince) / 1000)
						.put("programtype", playing.optInt("programtype")).put("spid", playing.optString("spid", ""));
			}
			log("pullToPhone -> " + r);
			return new JSONObject().put("pullToPhone", r.toString()).toString();
		}
		log("unknown request ignored: " + line);
		return null;
	}

	/**
	 * HOME, MENU, BACK, the arrow keys and ENTER are only recorded in keys here. A real box acts
	 * on them, but this stub changes no state for them.
	 */
	private void key(String code) {
		keys.add(code);
		if (code.equals(POWER)) {
			powerOn = !powerOn;
			if (!powerOn) {
				playing = null;
			}
		} else if (code.equals(AUDIOSL)) {
			mute = true;
		} else if (code.equals(AUDIORE)) {
			mute = false;
		} else if (code.equals(AUDIOUP)) {
			volume = Math.min(100, volume + 5);
			mute = false;
		} else if (code.equals(AUDIODOWN)) {
			volume = Math.max(0, volume - 5);
			mute = false;
		} else if (code.equals(MYIME)) {
			crossScreenIme = true;
		} else if (code.equals(DEFAULTIME)) {
			crossScreenIme = false;
		}
		log("key " + code + ": power=" + powerOn + " volume=" + volume + " mute=" + mute + " crossScreenIme=" + crossScreenIme);
	}

	private static void log(String msg) {
		System.out.println("[TvBox] " + msg);
	}

	public synchronized List<String> getKeys() {
		return new ArrayList<String>(keys);
	}

	public synchronized String getLastKey() {
		return keys.isEmpty() ? null : keys.get(keys.size() - 1);
	}

	public synchronized boolean isPowerOn() {
		return powerOn;
	}

	public synchronized int getVolume() {
		return volume;
	}

	public synchronized boolean isMute() {
		return mute;
	}

	public synchronized boolean isCrossScreenIme() {
		return crossScreenIme;
	}

	public synchronized String getInputText() {
		return inputText;
	}

	public synchronized String getPlayingProgramId() {
		return playing == null ? null : playing.optString("programid");
	}

	public static void main(String[] args) throws Exception {
		start();
		// The renderer advertises on the given address; 10.9.0.1 is veth0 of the private network namespace.
		BoxRenderer.start(args.length > 0 ? args[0] : "10.9.0.1");
	}
}
