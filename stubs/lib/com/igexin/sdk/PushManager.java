// Stand-in for the Getui push SDK's PushManager: only what DianboActivity calls. initialize()
// gives the app one generated client id, kept in the app's preferences so it stays the same.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static PushManager instance;
	private String clientid;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public synchronized void initialize(Context context) {
		SharedPreferences sp = context.getSharedPreferences("igexin_sdk", Context.MODE_PRIVATE);
		clientid = sp.getString("clientid", null);
		if (clientid == null) {
			clientid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", clientid).commit();
		}
	}

	/** null until initialize has run. */
	public synchronized String getClientid(Context context) {
		return clientid;
	}
}
