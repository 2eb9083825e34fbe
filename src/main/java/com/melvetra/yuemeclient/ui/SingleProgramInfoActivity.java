/*
 * Shows one program's name, description and image, fetched by the programid extra on a background
 * thread that posts 4012 on success or 4007 when ApiClient returns null. The two play buttons
 * either start phone playback through TipActivity or push the program to the bound set-top box.
 * Push outcomes reach this activity's handler as other message codes and are turned into toasts by
 * showPushResult. The three static helpers take the Activity and Handler as arguments, so they
 * depend on no instance state.
 */
package com.melvetra.yuemeclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.api.ApiClient;
import com.melvetra.yuemeclient.api.Product;
import com.melvetra.yuemeclient.util.ImageLoad;
import com.melvetra.yuemeclient.util.TelecontrollerAcceptSocketThread;
import com.melvetra.yuemeclient.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单集节目详情
 */
public class SingleProgramInfoActivity extends Activity {
	private String programid = null;
	private Product programInfo = null;
	private LinearLayout backButton = null;
	private ProgressBar loadBar = null;
	private TextView nameText = null;
	private TextView jieshaoText = null;
	private ImageView programImage = null;
	private Button localPlayBtn = null;
	private Button tvPlayBtn = null;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Both 4012 and 4007 hide the progress bar, so loading ends whatever the outcome.
			case 4012:
				loadBar.setVisibility(View.GONE);
				nameText.setText(programInfo.getProgramName());
				jieshaoText.setText(programInfo.getDescription());
				// The image is loaded through ImageLoad from the URL in the fetched Product.
				new ImageLoad().MyImageLode(programInfo.getImageUrl(), SingleProgramInfoActivity.this, programImage);
				break;
			case 4007:
				loadBar.setVisibility(View.GONE);
				Toast.makeText(SingleProgramInfoActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			// Any other code is treated as a push result; codes that showPushResult does not know
			// are ignored.
			default:
				showPushResult(SingleProgramInfoActivity.this, msg.what);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlna_activity_single_program_info);
		// A missing extra leaves programid null, and it is passed on as-is to the fetch and the
		// play helpers.
		programid = getIntent().getStringExtra("programid");
		backButton = (LinearLayout) findViewById(R.id.single_program_info_title_back_btn);
		loadBar = (ProgressBar) findViewById(R.id.single_program_load_bar);
		nameText = (TextView) findViewById(R.id.single_program_name);
		jieshaoText = (TextView) findViewById(R.id.single_program_jieshao);
		programImage = (ImageView) findViewById(R.id.single_program_imageview);
		localPlayBtn = (Button) findViewById(R.id.single_program_info_local_play);
		tvPlayBtn = (Button) findViewById(R.id.single_program_info_tv_play);
		backButton.setOnClickListener(listener);
		localPlayBtn.setOnClickListener(listener);
		tvPlayBtn.setOnClickListener(listener);
		// programInfo is written on this thread and read only after the handler receives 4012,
		// which is sent after the write.
		new Thread() {
			public void run() {
				programInfo = ApiClient.getProgramInfo(programid);
				if (programInfo != null) {
					handler.sendEmptyMessage(4012);
				} else {
					handler.sendEmptyMessage(4007);
				}
			};
		}.start();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.single_program_info_title_back_btn) {
				finish();
			} else if (v.getId() == R.id.single_program_info_local_play) {
				// Phone playback of this program uses no channel and type 0, which the helper's
				// note lists as on demand.
				playOnPhone(SingleProgramInfoActivity.this, programid, "", 0);
			} else if (v.getId() == R.id.single_program_info_tv_play) {
				// The activity's handler is passed so the push result comes back to the default
				// branch above.
				playOnTV(SingleProgramInfoActivity.this, handler, programid, "", 0);
			}
		}
	};

	/**
	 * 手机播放：经过TipActivity打开播放器，从头播放（节目类型：0点播 1直播 2回看）
	 */
	static void playOnPhone(Activity activity, String programid, String channelid, int programtype) {
		// The extras match the ones VideoPlayer reads; 0L keeps playDuration a long, the type
		// getLongExtra expects, so playback starts at 0 seconds.
		Intent intent = new Intent(activity, TipActivity.class);
		intent.putExtra("programid", programid);
		intent.putExtra("channelid", channelid);
		intent.putExtra("spid", "");
		intent.putExtra("programtype", programtype);
		intent.putExtra("playDuration", 0L);
		activity.startActivity(intent);
	}

	/**
	 * 电视播放：已绑定时向机顶盒推送节目，否则弹出绑定对话框
	 */
	static void playOnTV(Activity activity, Handler handler, String programid, String channelid, int programtype) {
		// Only states "1" and "2" count as bound; "-1", "3" or any other value opens the bind
		// dialog instead.
		if ("1".equals(NetAddressFindActivity.connectState) || "2".equals(NetAddressFindActivity.connectState)) {
			try {
				JSONObject push = new JSONObject();
				push.put("programid", programid);
				push.put("channelid", channelid);
				push.put("spid", "");
				push.put("programtype", programtype);
				push.put("duration", 0);
				// Produces
				// {"pushToTV":{"programid":...,"channelid":...,"spid":"","programtype":0,"duration":0}},
				// with key order left to JSONObject.
				String buf = new JSONObject().put("pushToTV", push).toString();
				Utils.print("melvetra", "pushToTV buf = " + buf);
				// The static isget flag is set before start(), so the new thread sees it from its
				// first step.
				TelecontrollerAcceptSocketThread.isget = true;
				new TelecontrollerAcceptSocketThread(buf, activity, handler).start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Utils.showBindDialog(activity);
		}
	}

	/**
	 * 推送结果提示
	 */
	static void showPushResult(Activity activity, int what) {
		// Codes 20014 to 20018 map to toasts; any other value shows nothing.
		switch (what) {
		case 20018:
			Toast.makeText(activity, "推送成功，请在电视上观看", Toast.LENGTH_SHORT).show();
			break;
		case 20014:
			Toast.makeText(activity, "节目不存在，推送失败", Toast.LENGTH_SHORT).show();
			break;
		case 20015:
			Toast.makeText(activity, "机顶盒处于待机状态，请先开机", Toast.LENGTH_SHORT).show();
			break;
		case 20016:
			Toast.makeText(activity, "机顶盒不支持该节目类型", Toast.LENGTH_SHORT).show();
			break;
		case 20017:
			Toast.makeText(activity, "推送失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
