/*
 * Sends one request line to port 11211 at NetAddressFindActivity.IP on a worker thread, reads one
 * UTF-8 reply line and turns its JSON into handler message codes. run() does the socket exchange
 * and passes any non-null reply to useMSG. A pullToPhone reply clears ispost and may start
 * VideoPlayer, while a pushToTV reply clears isget. The two static flags are shared by every
 * instance, and this class only sets them back to false.
 */
package com.melvetra.yuemeclient.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melvetra.yuemeclient.ui.NetAddressFindActivity;
import com.melvetra.yuemeclient.ui.VideoPlayer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向电视端发送一条请求，并处理返回结果
 * 
 * @declare 主要是处理电视端的推送直播消息，或者手机端的下拉的视频消息，结果通过handler通知。
 */

public class TelecontrollerAcceptSocketThread extends Thread {
	private Socket socket = null;
	private BufferedReader br = null;
	private String buf = null;
	private Handler handler;
	private Activity activity;
	private PrintWriter pw;
	private OutputStream os;

	/**
	 * Shared by every thread of this class; useMSG resets it when a pullToPhone reply is parsed.
	 */
	public static boolean ispost = false;// 一个标识判断是否在请求下载视频
	/**
	 * Reset by useMSG once a pushToTV reply is found.
	 */
	public static boolean isget = false;// 一个标识判断是否在请求推送直播。

	public TelecontrollerAcceptSocketThread(String buf, Activity activity,
			Handler handler) {
		super();
		this.buf = buf;
		this.activity = activity;
		this.handler = handler;

	}

	@Override
	public void run() {
		try {
			// 根据respons的命令值判断是否成功，到handler中即可
			Utils.print("melvetra", "NetAddressFindActivity.IP = "
					+ NetAddressFindActivity.IP);
			// Each thread opens its own connection and makes one request/reply exchange on it.
			socket = new Socket(NetAddressFindActivity.IP, 11211);
			br = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "utf-8"));
			// Auto-flush is on, so println sends buf at once; without it readLine could wait for a
			// reply to a request never sent.
			pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream(), "utf-8")), true);
			pw.println(buf);
			// Blocks until a newline-ended line arrives; if the peer closes first, buffer is null
			// and the handler is told nothing.
			String buffer = br.readLine();

			Log.d("COMM", "返回回来的数据为：" + buffer);
			if (buffer != null) {
				useMSG(buffer);
			} else {
				Log.d("COMM", "返回回来的数据为null");
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			// A malformed reply is only logged here; no handler message is sent.
			e.printStackTrace();
		} finally {
			// Runs on every path, so the socket is closed even when connecting or reading fails.
			if (pw != null)
				pw.close();
			if (socket != null)
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * 处理返回机制
	 * 
	 * @throws JSONException
	 */
	private void useMSG(String buffer) throws JSONException {
		JSONObject jsObj = new JSONObject(buffer);
		Log.d("yivin", "live pullback jsobj=" + jsObj.toString());
		//为下拉请求的回调
		if (jsObj.has("pullToPhone")) {
			TelecontrollerAcceptSocketThread.ispost = false;//标识false
			String content = jsObj.getString("pullToPhone");
			// The nested value is parsed again as its own object holding pullresult and the
			// program fields.
			JSONObject jsObjTemp = new JSONObject(content);
			int pullresult = jsObjTemp.getInt("pullresult");
			if (pullresult == 0) {
				Message msg = Message.obtain();
				// Sent before the fields are read, so the handler gets 20011 even if a missing
				// field then throws and VideoPlayer never starts.
				msg.what = 20011;
				handler.sendMessage(msg);
				String programid = jsObjTemp.getString("programid");
				String channelid = jsObjTemp.getString("channelid");
				long playtime = jsObjTemp.getLong("duration");
				int programtype = jsObjTemp.getInt("programtype");
				String spid = jsObjTemp.getString("spid");
				Intent intent = new Intent(activity, VideoPlayer.class);
				intent.putExtra("programid", programid);
				intent.putExtra("channelid", channelid);
				intent.putExtra("playDuration", playtime);
				intent.putExtra("programtype", programtype);
				intent.putExtra("spid", spid);
				activity.startActivity(intent);
			}else if (pullresult == 2002){
				Message msg = Message.obtain();
				msg.what = 20012;
				handler.sendMessage(msg);
			}else {//失败,默认，拉失败
				Message msg = Message.obtain();
				msg.what = 20013;
				handler.sendMessage(msg);
			}
		}
		// 为请求直播的回调.

		else if (jsObj.has("pushToTV")) {
			Utils.print("melvetra", "pushToTV");
			TelecontrollerAcceptSocketThread.isget = false;
			String content = jsObj.getString("pushToTV");
			JSONObject jsObjTemp = new JSONObject(content);
			// With no pushresult key nothing is sent, although isget is already false.
			if (jsObjTemp.has("pushresult")) {
				int pushresult = jsObjTemp.getInt("pushresult");
				Utils.print("melvetra", "pushresult = " + pushresult);
				if (pushresult == 0) {// /成功

					Utils.print("melvetra", "pushresult = " + pushresult);
					Message msg = Message.obtain();
					msg.what = 20018;
					handler.sendMessage(msg);

				} else if (1001 == pushresult) {
					Message msg = Message.obtain();
					msg.what = 20014;
					handler.sendMessage(msg);
				} else if (1002 == pushresult) {
					Message msg = Message.obtain();
					msg.what = 20015;
					handler.sendMessage(msg);
				} else if (1003 == pushresult) {
					Message msg = Message.obtain();
					msg.what = 20016;
					handler.sendMessage(msg);
				} else {// 默认，失败
					Message msg = Message.obtain();
					msg.what = 20017;
					handler.sendMessage(msg);
				}

			}
		}
	}
}
