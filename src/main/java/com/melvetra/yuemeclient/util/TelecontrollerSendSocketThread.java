/*
 * Each instance sends its string once: run opens a TCP socket to NetAddressFindActivity.IP on port
 * 11211, writes the text as one UTF-8 line and closes, without reading a reply. Network errors are
 * only printed.
 */
package com.melvetra.yuemeclient.util;

import com.melvetra.yuemeclient.ui.NetAddressFindActivity;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * 向电视端发送一条遥控指令（AES加密后的按键值），不等待返回
 */
public class TelecontrollerSendSocketThread extends Thread {
	private String buf = null;

	public TelecontrollerSendSocketThread(String buf) {
		super();
		this.buf = buf;
	}

	@Override
	public void run() {
		Socket socket = null;
		try {
			Utils.print("melvetra", "遥控指令发送到 " + NetAddressFindActivity.IP);
			socket = new Socket(NetAddressFindActivity.IP, 11211);
			// Auto-flush makes println send at once; close then also closes the socket's output
			// stream.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream(), "utf-8")), true);
			pw.println(buf);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs even when the connect or the write failed, so a connected socket is always
			// closed.
			if (socket != null)
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}
