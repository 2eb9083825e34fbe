package com.melvetra.yuemeclient.util;

import com.melvetra.yuemeclient.ui.NetAddressFindActivity;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跨屏输入法：把输入框中的文字以{"ime":"..."}发送到电视端
 */
public class IMESendSocketThread extends Thread {
	private String msg = null;

	public IMESendSocketThread(String msg) {
		super();
		this.msg = msg;
	}

	@Override
	public void run() {
		Socket socket = null;
		try {
			JSONObject jsObj = new JSONObject();
			jsObj.put("ime", msg);
			Utils.print("melvetra", "跨屏输入 " + jsObj.toString());
			socket = new Socket(NetAddressFindActivity.IP, 11211);
			PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream(), "utf-8")), true);
			pw.println(jsObj.toString());
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (socket != null)
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}
