/*
 * Static helpers shared by the screens: logging, conversions between time strings and seconds and
 * between dp and pixels, the bind dialog, clearing the shared binding state, network and Wi-Fi
 * queries, reading serialized preference objects, splitting a renderer UDN and building the DLNA
 * root container.
 */
package com.melvetra.yuemeclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.config.AppState;
import com.melvetra.yuemeclient.ui.NetAddressFindActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.jupnp.model.meta.Service;
import org.jupnp.support.model.container.Container;

/**
 * 公用工具方法
 */
public class Utils {

	/** 对话框的宽高，MainActivity启动时按屏幕大小设置 */
	public static int DialogW2 = 600;
	public static int DialogH2 = 400;

	/**
	 * Logs at debug level through android.util.Log.
	 */
	public static void print(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为 "HH:mm"
	 */
	public static String dateStr2ShortStr(String date) {
		// Characters 11 to 15 hold HH:mm, so "yyyy-MM-dd 08:30:00" gives "08:30"; null or shorter
		// input comes back unchanged.
		if (date == null || date.length() < 16) {
			return date;
		}
		return date.substring(11, 16);
	}

	/**
	 * 弹出绑定机顶盒的对话框
	 */
	public static void showBindDialog(final Activity activity) {
		// Sized by DialogW2 and DialogH2. Confirm closes the dialog and opens the bind screen;
		// cancel only closes it.
		final CustomDialog dialog = new CustomDialog(activity, DialogW2, DialogH2,
				R.layout.dlna_dialog_bind, R.style.dlna_Theme_dialog);
		dialog.findViewById(R.id.bind_dialog_confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.startActivity(new Intent(activity, NetAddressFindActivity.class));
			}
		});
		dialog.findViewById(R.id.bind_dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * "HH:MM:SS" 转为秒数
	 */
	public static long formatToLong(String time) {
		long seconds = 0;
		// Each part multiplies the running total by 60 before adding: "01:02:03" gives
		// (1×60+2)×60+3 = 3723, and "05:30" gives 330. A part that is not a number throws
		// NumberFormatException.
		for (String part : time.split(":")) {
			seconds = seconds * 60 + Long.parseLong(part.trim());
		}
		return seconds;
	}

	/**
	 * 秒数转为 "HH:MM:SS"
	 */
	public static String formatFromLong(long time) {
		// 3723 gives "01:02:03". Hours are not capped, so 360000 gives "100:00:00".
		return String.format("%02d:%02d:%02d", time / 3600, time % 3600 / 60, time % 60);
	}

	/**
	 * 退出前把共享的绑定状态恢复为未绑定
	 */
	public static void reSet(Context context) {
		// Puts the static fields back to their initial values, so playOnTV shows the bind dialog
		// again and the socket target is cleared.
		NetAddressFindActivity.connectState = "-1";
		NetAddressFindActivity.IP = null;
		NetAddressFindActivity.netAdressList = null;
		NetAddressFindActivity.searchClick = false;
		AppState.selectedDevice = null;
		AppState.mac = null;
		AppState.ip = null;
	}

	/**
	 * 删除ImageLoad缓存在SD卡上的所有图片
	 */
	public static void deleteAllImage() {
		// Only plain files directly inside are deleted; File.delete fails on a non-empty
		// directory, so the folder stays if it still holds subfolders.
		File dir = new File(Environment.getExternalStorageDirectory(), "duopinhudong");
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
	}

	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives false rather than throwing.
		return info != null && info.isConnected();
	}

	/**
	 * 读取保存在SharedPreferences中的序列化对象，没有时返回null
	 */
	public static Object getObject(Context context, String file, String key) {
		String str = context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
		if (str == null) {
			return null;
		}
		try {
			// The stored string is Base64 of a Java-serialized object; any decoding or class
			// failure yields null, the same result as a missing key.
			return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT))).readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 本机第一个非回环的IPv4地址
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			// Interfaces and addresses are scanned in system order and the first non-loopback IPv4
			// address wins; finding none, or an error, gives null.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getWifiName(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The SSID is returned as the system gives it, which may be wrapped in double quotes; the
		// bind screen stores it in that form.
		return wifiManager.getConnectionInfo().getSSID();
	}

	/**
	 * 机顶盒的UDN形如 uuid:MelvetraTV-mac-ip，按"-"拆分
	 */
	public static String[] strDeviceInfo(String udn) {
		return udn.split("-");
	}

	public static String changeToLower(String str) {
		// Uses the default locale.
		return str.toLowerCase();
	}

	/**
	 * DMS内容目录的根容器
	 */
	public static Container createRootContainer(Service service) {
		Container rootContainer = new Container();
		// ID "0" is the root object of a UPnP ContentDirectory, so browsing it lists the top
		// level.
		rootContainer.setId("0");
		rootContainer.setTitle("Content Directory on " + service.getDevice().getDisplayString());
		return rootContainer;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 25 dp at density 1.5 is 37.5, which gives 38.
		return (int) (dpValue * scale + 0.5f);
	}
}
