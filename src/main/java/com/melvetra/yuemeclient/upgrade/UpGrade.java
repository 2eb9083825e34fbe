/*
 * Checks a remote server for a newer build of this app and, when one is found, walks the user
 * through download and install. checkNewVersion posts the app name, a MAC string and, when
 * isSystemApp is true, the signature MD5 of the settings package. It stores the version, APK URL,
 * info and size from the JSON reply in fields. If the server version is higher, a confirm dialog
 * is posted to the handler; confirming starts a thread that saves the APK under path, then update
 * checks package name and signatures before handing it to the system installer. The later steps
 * read the fields set by the check, so checkNewVersion must run first.
 */
package com.melvetra.yuemeclient.upgrade;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.config.AppState;
import com.melvetra.yuemeclient.util.CustomDialog;
import com.melvetra.yuemeclient.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpGrade {
	private static final String TAG = "upgrade";

	// 版本号
	private String newVerCode = "0";
	/**
	 * Expected APK size in bytes from the reply's apkSize field; the download loop divides by it
	 * to scale the progress bar.
	 */
	private int newApkSize = 0;
	// 服务器版本信息接口
	private static final String versionUrl = "http://upgrade-server.example:8083/tms_manage/intf/intdtxytgioyf";

	/**
	 * Filled by checkNewVersion; its last path segment becomes the local file name for both the
	 * download and the install step.
	 */
	private String apkUrl = "";
	private String versionInfo = "";

	private ProgressDialog pBar = null;
	ProgressDialog m_pDialog;
	/**
	 * External storage root with a trailing separator, computed once when the class loads.
	 */
	public static String sdcardRoot = Environment
			.getExternalStorageDirectory() + File.separator;
	private String path;
	/**
	 * Created on the constructing thread, whose Looper it binds to; the download thread posts
	 * dialog and toast work back through it, so construct UpGrade on the UI thread.
	 */
	private Handler handler = new Handler();
	private Thread downloadThread = null;
	private CustomDialog upgradeDialog = null;
	private ProgressBar bar;
	private boolean isSystemApp = false;
	private Context context;
	private String appName;
	private Process process;

	public UpGrade(Context mContext, String name) {
		context = mContext;
		appName = name;
		// Per-package directory such as <root>/download/<package>/apk/; downFile deletes and
		// recreates it on each download, so only the newest APK stays there.
		path = sdcardRoot + "download/" + context.getPackageName() + "/apk/";
		Log.d("upgradeInfo", "存储下载apk的path：" + path);
	}

	// 版本信息检查
	public int checkNewVersion() {
		// Stays 0 on a non-200 reply or any exception, so a return of 0 does not tell failure
		// apart from being up to date.
		int needUpgrade = 0;
		try {
			HttpClient client = new DefaultHttpClient();
			List params = new ArrayList();
			params.add(new BasicNameValuePair("appName", appName));
			params.add(new BasicNameValuePair("mac", getMacAddress()));
			Utils.print("melvetra", "自升级参数 mac =" + getMacAddress());
			if(isSystemApp) {
				//获取系统设置应用的签名
				String sign = getMySignatureInMD5(context , "com.android.settings") ;
				params.add(new BasicNameValuePair("sign", sign));
			}
			HttpPost httpget = new HttpPost(versionUrl);

			// The parameters travel as a URL-encoded form body of the POST.
			httpget.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse res = client.execute(httpget);
			Log.d(TAG, res.getStatusLine().getStatusCode() + "");
			if (res.getStatusLine().getStatusCode() == 200) {
				String resText = EntityUtils.toString(res.getEntity(), "UTF-8")
						.trim();

				JSONObject jso = new JSONObject(resText);

				// The casts expect versionCode, apkUrl and versionInfo as JSON strings; a missing
				// key or another type throws into the catch and leaves the result 0.
				this.newVerCode = (String) jso.get("versionCode");
				Log.d(TAG, "server version code is " + newVerCode);

				this.apkUrl = (String) jso.get("apkUrl");
				this.versionInfo = (String) jso.get("versionInfo");
				this.newApkSize = jso.getInt("apkSize");

				// The server's versionCode is compared with the local versionName, so both must
				// use the same dotted numeric format.
				String currentVersionCode = getVerCode(context);
				Log.d(TAG, "currentVersionCode is " + currentVersionCode);
				// 获得本地版本号，逐段按数字比较
				if (compareVersion(currentVersionCode, newVerCode) < 0) {
					Utils.print("melvetra", "发现有新版本");
					// Shared flag, also read by the dialog's cancel listener to keep the prompt
					// open.
					AppState.newVersionFound = true;
					// Only posts to the handler, so the dialog appears later on the handler's
					// thread while this method returns 1 right away.
					notifyUpdate();

					needUpgrade = 1;
				} else {
					needUpgrade = 0;
				}
			} else {
				Log.d(TAG, "获取服务器版本失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return needUpgrade;
	}

	/**
	 * 按"."分段、逐段按数字比较两个版本号，缺的段按0算：0.0.10 比 0.0.9 新
	 */
	private static int compareVersion(String current, String server) {
		// Example: current 1.2 against server 1.2.3 gives 1-1=0, 2-2=0, then 0-3=-3, a negative
		// result, so an upgrade is offered. Callers use only the sign, and a non-numeric segment
		// throws NumberFormatException.
		String[] a = current.split("\\."), b = server.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int diff = (i < a.length ? Integer.parseInt(a[i].trim()) : 0) - (i < b.length ? Integer.parseInt(b[i].trim()) : 0);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private String getVerCode(Context context) {
		String verCode = "";
		try {
			// On NameNotFoundException the lookup is skipped and the empty string is returned.
			verCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		Log.d(TAG, "current version code is " + verCode);
		return verCode;
	}

	public void notifyUpdate() {
		handler.post(new Runnable() {
			public void run() {
				Utils.print("melvetra", "notifyUpdate()");
				doNewVersionUpdate();
			}
		});
	}

	private void doNewVersionUpdate() {
		Utils.print("melvetra", "doNewVersionUpdate");
		final CustomDialog mDialog = new CustomDialog(context,
				Utils.DialogW2, Utils.DialogH2, R.layout.dlna_dialog_twobtnmod,
				R.style.dlna_Theme_dialog);
		// Outside touches are ignored, so the prompt is answered only through its buttons or the
		// back key.
		mDialog.setCanceledOnTouchOutside(false);
		RelativeLayout confirmBtn = (RelativeLayout) mDialog
				.findViewById(R.id.live_dialog_confirm_btn);
		RelativeLayout cancelBtn = (RelativeLayout) mDialog
				.findViewById(R.id.live_dialog_cancel_btn);
		TextView title = (TextView) mDialog.findViewById(R.id.title);
		TextView text = (TextView) mDialog.findViewById(R.id.text);
		TextView confirmText = (TextView) mDialog
				.findViewById(R.id.live_dialog_confirm_text);
		TextView cancelText = (TextView) mDialog
				.findViewById(R.id.live_dialog_cancel_text);
		title.setText("软件升级");
		text.setText("检测到新版本,是否升级？");
		confirmText.setText("确定");
		cancelText.setText("退出");
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.print("melvetra", "confirmBtn");
				mDialog.dismiss();
				// Kept in a field because downFile, down and downFailed later show or cancel this
				// progress dialog.
				upgradeDialog = new CustomDialog(context, Utils.DialogW2,
						Utils.DialogH2, R.layout.dlna_dialog_upgrade,
						R.style.dlna_Theme_dialog);
				upgradeDialog.setCanceledOnTouchOutside(false);

				TextView tv = (TextView) upgradeDialog
						.findViewById(R.id.upgrade_tip);

				// Stored in the field that the download loop updates as bytes arrive.
				bar = (ProgressBar) upgradeDialog
						.findViewById(R.id.upgrade_progressBar);
				tv.setText("正在升级...");

				// Uses the apkUrl field set by the earlier version check.
				downFile(apkUrl);

			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining deletes images through Utils and ends the whole process, so the app
				// does not go on running the old version from this prompt.
				mDialog.dismiss();
				Utils.deleteAllImage();
				System.exit(0);
			}
		});
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// The back key cancels the dialog, but while a new version is flagged it is shown
				// again at once, so this path cannot close it.
				if (AppState.newVersionFound) {
					mDialog.show();
				} else {
					mDialog.dismiss();
				}
			}
		});

		mDialog.show();
	}

	private void showUpgradeWindows() {
		Utils.print("melvetra", "showUpgradeWindows()开始");
		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Builds a centred translucent system overlay sized in dp and rebinds bar to the progress
		// bar in that overlay's layout.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = Utils.dip2px(context, 220.0f);
		params.height = Utils.dip2px(context, 165.0f);
		params.alpha = 0.9f;
		params.windowAnimations = R.style.re_window_anim;

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dlna_rebar, null);
		this.bar = (ProgressBar) contentView.findViewById(R.id.repbar);
		params.gravity = Gravity.CENTER;
		wm.addView(contentView, params);
		Utils.print("melvetra", "showUpgradeWindows()结束");
	}

	private static String convertUrlToFileName(String url) {
		// Keeps the text after the last '/', e.g. .../files/app-1.2.apk gives app-1.2.apk.
		String[] strArray = url.split("/");
		String str = strArray[strArray.length - 1];
		return str;
	}

	/*
	 * 下载文件
	 */
	private void downFile(final String url) {
		Utils.print("melvetra", "开始下载文件");
		upgradeDialog.show();

		// Runs the GET and the file write off the UI thread; countSize is the running byte total
		// for this one download.
		downloadThread = new Thread() {
			private int countSize = 0;

			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				Log.d(TAG, url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					response = client.execute(get);

					if (response.getStatusLine().getStatusCode() == 200) {

						HttpEntity entity = response.getEntity();
						is = entity.getContent();
						Log.d(TAG, "11111");
						if (is != null) {
							File file = new File(path);

							if (file.exists()) {
								// Old contents are removed first so earlier APKs do not pile up in
								// the directory.
								delDir(path);
							}
							file.mkdirs();

							File file1 = new File(path
									+ convertUrlToFileName(apkUrl));

							fos = new FileOutputStream(file1);

							byte[] buf = new byte[1024];
							int len = -1;
							// Interruption is checked before each read, so an interrupt stops the
							// copy and the install step below is skipped.
							while (!isInterrupted()
									&& (len = is.read(buf)) != -1) {

								fos.write(buf, 0, len);
								countSize = countSize + len;
								// Integer maths: with apkSize 1,020,000 the divisor is 10,000, so
								// after 510,000 bytes the bar shows 51.
								int size = (countSize / (newApkSize / 102));

								System.out.println(size);
								bar.setProgress(size);
							}

						}
						if (fos != null) {
							fos.flush();
						}
						if (fos != null)
							fos.close();

						// Install is posted only when the loop ended at end of stream rather than
						// by interrupt.
						if (!isInterrupted()) {
							down();
						}

					} else {
						// A non-200 reply closes the progress dialog and shows the failure toast,
						// as an exception does.
						downFailed();
					}
				} catch (Exception e) {
					e.printStackTrace();
					downFailed();
				} finally {
					try {
						if (is != null)
							is.close();
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		downloadThread.start();
	}

	/*
	 * 开始安装
	 */
	private void down() {
		handler.post(new Runnable() {
			public void run() {
				// Runs on the handler's thread: the progress dialog goes away before the installer
				// is started.
				upgradeDialog.cancel();

				Log.d(TAG, "开始安装！");
				update();
			}
		});
	}

	/*
	 * 下载失败：关闭升级框并提示
	 */
	private void downFailed() {
		handler.post(new Runnable() {
			public void run() {
				upgradeDialog.cancel();
				Toast.makeText(context, "升级失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void setRW() {
		Runtime runtime = Runtime.getRuntime();
		// Runs a recursive shell chmod on this app's private files directory; exec errors are only
		// logged and the command's result is not awaited.
		String cmd = "chmod -R 777 " + context.getFilesDir(); // 只是获取当前应用的私有目录
		try {
			runtime.exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void update() {
		Utils.deleteAllImage();
		Log.d(TAG, "pm install -r " + sdcardRoot + "download/"
				+ convertUrlToFileName(apkUrl));
		// Built the same way as in downFile, so it points at the APK just written.
		String filePath = path + convertUrlToFileName(apkUrl);
		// Install stops with only a log line unless the archive's package name and signatures
		// match the running app.
		if (!matchesInstalledPackage(filePath)) {
			Log.d(TAG, "下载的apk包名或签名与当前应用不一致，取消安装");
			return;
		}
		// A file URI with the package-archive MIME type hands the APK to the system installer;
		// NEW_TASK is needed because context may not be an Activity.
		Uri uri = Uri.fromFile(new File(filePath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	private boolean matchesInstalledPackage(String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			// An unparsable archive, one without signatures, or one for another package fails at
			// once.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Signer sets must be equal regardless of order or duplicates, so a subset or superset
			// of the installed signers also fails.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 根据包名获取这个应用的签名MD5
	 *
	 * @param context
	 * @param pkgName
	 *            包名
	 */
	public static String getMySignatureInMD5(Context context, String pkgName) {
		// If the package is not found the exception is logged and the empty string is returned.
		PackageManager pm = context.getPackageManager();
		String MD5 = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(pkgName,
					PackageManager.GET_SIGNATURES);
			MD5 = signatureMD5(packageInfo.signatures);
			Log.i("upgradeInfo",
					String.format("pkg name=%s, sig=%s",
							packageInfo.packageName, MD5));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("upgradeInfo", pkgName + "对应的签名MD5为：" + MD5);
		return MD5;
	}
	/**
	 * 返回应用签名的MD5值
	 *
	 * @param signatures 应用的签名信息
	 * @return 签名的MD5值
	 */
	public static String signatureMD5(Signature[] signatures) {
		String MD5 = "";
		try {
			// Every signature feeds one digest in array order, giving a single 32-character
			// uppercase hex string; a null array gives the digest of no input.
			MessageDigest md = MessageDigest.getInstance("MD5");
			if (signatures != null) {
				for (Signature sig : signatures) {
					md.update(sig.toByteArray());
				}
			}
			MD5 = toHexString(md.digest());
		} catch (Exception e) {
		}
		return MD5;
	}

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	private static String toHexString(byte[] data) {
		StringBuilder r = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// High nibble first, then low: byte 0x3C becomes '3' then 'C'.
			r.append(HEX_DIGITS[(b & 0xf0) >>> 4]);
			r.append(HEX_DIGITS[(b & 0xf)]);
		}
		return r.toString();
	}

	public String getOTTEth0MacAddress() {
		String mac = null;
		BufferedReader bufferedReader = null;
		try {
			// Reads the sysfs eth0 address through a shell cat, keeping only the first line with
			// colons removed; on error or no output null is returned.
			Process p = Runtime.getRuntime().exec(
					"cat /sys/class/net/eth0/address");
			bufferedReader = new BufferedReader(new InputStreamReader(
					p.getInputStream()));

			String line = "";
			while (line != null) {
				line = bufferedReader.readLine();
				if (line != null) {
					mac = line.trim().replace(":", "");
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d("upgradeInfo", "机顶盒mac：" + mac);
		return mac;
	}

	private String getMacAddress() {
		String mac = null;
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			mac = wifiInfo.getMacAddress();
			// Colons are removed and letters upper-cased, e.g. aa:bb:cc:dd:ee:ff becomes
			// AABBCCDDEEFF.
			if (!mac.equals("")) {
				mac = mac.trim().replace(":", "").toUpperCase();
			}

		Log.d("melvetra", "macAdd:" + mac);
		return mac;
	}

	/**
	 * 删除目录
	 *
	 * @throws IOException
	 */
	public boolean delDir(String filepath) throws IOException {

		boolean flag = false;
		if (filepath == null || filepath == "") {
			return flag;
		}

		File f = new File(filepath);

		File[] files = f.listFiles();
		// Deletes children depth-first and returns false at the first failed delete, leaving the
		// rest in place; the directory itself is removed only after all children.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				flag = delDir(files[i].toString());
				if (flag == false)
					return flag;
			} else {
				if (files[i].isFile()) {
					flag = files[i].delete();
					if (flag == false)
						return flag;
				}
			}
		}

		flag = f.delete();

		return flag;
	}
}
