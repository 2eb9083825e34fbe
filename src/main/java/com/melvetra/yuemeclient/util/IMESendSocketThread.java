/*
 * Sends typed text to the bound box as {"ime": text}; quote escapes the text into a valid JSON
 * string.
 */
package com.melvetra.yuemeclient.util;

import org.json.JSONObject;

/**
 * 跨屏输入法：把输入框中的文字以{"ime":"..."}发送到电视端
 */
public class IMESendSocketThread extends TelecontrollerSendSocketThread {

	public IMESendSocketThread(String msg) {
		super("{\"ime\":" + JSONObject.quote(msg) + "}");
	}
}
