package com.melvetra.yuemeclient.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Relaunches the main screen of the com.melvetra.dlna package once that package has been replaced by
 * an update.
 */
public class ReStartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("yivin", "onReceive=" + intent.getAction());
		// 接收安装广播
		if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
			Log.d("yivin", "更新安装完毕！intent.getDataString()="
					+ intent.getDataString());
			// The data string has the form "package:<name>"; any other updated package is ignored.
			if (intent.getDataString().equals("package:com.melvetra.dlna")) {
				Log.d("yivin", "更新匹配成功！");
				Intent mintent = new Intent(Intent.ACTION_VIEW);
				// Starting an activity from a receiver context needs NEW_TASK, since there is no
				// calling activity task.
				mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The component lives in package com.melvetra.dlna but keeps the class name
				// com.melvetra.yuemeclient.ui.MainActivity, so both strings must change together.
				ComponentName cn = new ComponentName("com.melvetra.dlna",
						"com.melvetra.yuemeclient.ui.MainActivity");
				mintent.setComponent(cn);
				Log.d("yivin", "升级后主界面已启动！");
				context.startActivity(mintent);
			}
		}
	}

}
