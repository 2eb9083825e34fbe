/*
 * Keeps the process alive as a started service: onStartCommand only logs and returns START_STICKY,
 * and binding is refused by returning null.
 */
package com.melvetra.yuemeclient.dlna.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melvetra.yuemeclient.util.Utils;

/**
 * LocalActivity.startDlnaService启动的后台服务；UPnP的工作都在UpnpService中，这里只让进程保持为已启动的服务
 */
public class DlnaService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.print("melvetra", "DlnaService已启动");
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
