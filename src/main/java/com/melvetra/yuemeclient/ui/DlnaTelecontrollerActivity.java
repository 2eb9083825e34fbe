/*
 * Drives a remote-control screen for a DLNA renderer: onCreate reads the item index, media type
 * and metadata from the launching intent, copies the audio or video list from AppState, builds a
 * DMCControl for the selected device and starts the item at that index. Each button press
 * AES-encodes a fixed command string with KEY and hands the result to a new
 * TelecontrollerSendSocketThread. Broadcasts report the play/pause state, carry circle-button
 * directions that map to play/pause, previous, next and seeks, and deliver the current time and
 * duration. A polling thread posts message 3003 once per second so the handler asks DMCControl for
 * position info, and onDestroy unregisters the receiver, stops playback and ends polling.
 */
package com.melvetra.yuemeclient.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.config.AppState;
import com.melvetra.yuemeclient.dlna.ContentItem;
import com.melvetra.yuemeclient.dlna.DeviceItem;
import com.melvetra.yuemeclient.dlna.dmc.DMCControl;
import com.melvetra.yuemeclient.dlna.dmc.GenerateXml;
import com.melvetra.yuemeclient.util.TelecontrollerSendSocketThread;
import com.melvetra.yuemeclient.util.Utils;

import java.util.ArrayList;

import org.jstel.utils.EncryptUtil;
import org.teleal.cling.android.AndroidUpnpService;
import org.jupnp.support.model.Res;
import org.jupnp.util.MimeType;

public class DlnaTelecontrollerActivity extends Activity {

	/**
	 * Every command string below is encoded with this same key before sending.
	 */
	private static final String KEY = "Fut24f3u9ja92iU932jf2h==";
	private static final String POWER = "4124792";
	private static final String HOME = "54782";
	private static final String MENU = "793168";
	private static final String BACK = "51367";
	private static final String AUDIOSL = "98764";
	private static final String AUDIORE = "103246";
	private static final String AUDIOUP = "31488";
	private static final String AUDIODOWN = "27923";

	/**
	 * Static, so the mute state is shared by all instances of this activity and keeps its value
	 * after one is destroyed.
	 */
	private static boolean isSound = true;

	private Button power;
	private Button audioup;
	private Button audiodown;
	private Button audiosl;
	private Button home;
	private Button menu;
	private Button back;
	private LinearLayout circlebtn;
	private Button backButton;
	private TextView nameTitle;

	private String path = null;
	private int position = 0;
	private String currentContentFormatMimeType = null;
	private String mediaName = "";
	public ArrayList<ContentItem> list = new ArrayList<ContentItem>();
	private DeviceItem dmrDeviceItem = null;
	private AndroidUpnpService upnpService = null;
	private String metaData = null;
	private DMCControl dmcControl = null;
	private int mediaType = 0;
	/**
	 * Set from com.dmr.playState broadcasts and by playStart; playPauseMedia reads it to choose
	 * pause or play.
	 */
	private boolean isPlaying = true;
	/**
	 * Loop condition of the polling thread; cleared before each track change and in onDestroy, set
	 * again by playTimeRefresh.
	 */
	private boolean playTimeRefreshFlag = false;
	private volatile Thread playTimeThread = null;	//只有最新的刷新线程继续轮询
	/**
	 * Time strings from com.updateTime.play; playSeek converts them with Utils.formatToLong to
	 * decide whether a seek stays in range.
	 */
	private String TrackDuration = "00:00:00";
	private String RelTime = "00:00:00";

	private BroadcastReceiver playState = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dmr.playState")) {
				String state = intent.getStringExtra("playState");
				// Any other state value leaves isPlaying unchanged.
				if (state.equals("play")) {
					isPlaying = true;
				} else if (state.equals("pause")) {
					isPlaying = false;
				}
			} else if (intent.getAction().equals("com.circleButton.dlna.control")) {
				String control = intent.getStringExtra("control");
				if (control.equals("ok")) {
					playPauseMedia();
				} else if (control.equals("up")) {
					PlayUp();
				} else if (control.equals("down")) {
					playNext();
				} else if (control.equals("right")) {
					// Left and right share playSeek, which picks the direction from the string.
					playSeek(control);
				} else if (control.equals("left")) {
					playSeek(control);
				}

			} else if (intent.getAction().equals("com.updateTime.play")) {
				Bundle bundle = intent.getExtras();
				TrackDuration = bundle.getString("TrackDuration");
				RelTime = bundle.getString("RelTime");
				Utils.print("melvetra", TrackDuration);
				Utils.print("melvetra", RelTime);
			}
		}
	};

	/**
	 * Created on the main thread, so the polling thread and click code route work through these
	 * codes: 3001 and 3002 swap the mute button image, 3003 requests position info, and 6000
	 * toggles play/pause.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3001:
				audiosl.setBackgroundResource(R.drawable.dlna_controller_sound);
				break;
			case 3002:
				audiosl.setBackgroundResource(R.drawable.dlna_controller_nosound);
				break;
			case 3003:
				// Guarded because onDestroy nulls dmcControl while queued 3003 messages can still
				// be delivered.
				if (dmcControl != null) {
					dmcControl.getPositionInfo();
				}
				break;
			case 6000:
				playPauseMedia();
				break;
			}

		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				int id = v.getId();
				// Each command branch encodes its fixed string with KEY and starts a new thread
				// per press; an exception from encoding is caught below and only printed.
				if (id == R.id.dlna_telecontroller_title_back_btn) {
					finish();
				} else if (id == R.id.controller_power) {
					TelecontrollerSendSocketThread powerttt = new TelecontrollerSendSocketThread(EncryptUtil.AESEncode(POWER, KEY));
					powerttt.start();
				} else if (id == R.id.controller_home) {
					TelecontrollerSendSocketThread homettt = new TelecontrollerSendSocketThread(EncryptUtil.AESEncode(HOME, KEY));
					homettt.start();
				} else if (id == R.id.controller_menu) {
					TelecontrollerSendSocketThread menuttt = new TelecontrollerSendSocketThread(EncryptUtil.AESEncode(MENU, KEY));
					menuttt.start();
				} else if (id == R.id.controller_back) {
					// Sends the back command and also closes this screen.
					TelecontrollerSendSocketThread backttt = new TelecontrollerSendSocketThread(EncryptUtil.AESEncode(BACK, KEY));
					backttt.start();
					finish();
				} else if (id == R.id.dlna_audioup) {
					// Volume up or down also ends mute locally: if muted, the sound icon is
					// restored through 3001 before the command is sent.
					if (!isSound) {
						Message mesg = new Message();
						mesg.what = 3001;
						isSound = true;
						handler.sendMessage(mesg);
					}
					TelecontrollerSendSocketThread audiouttt = new TelecontrollerSendSocketThread(EncryptUtil.AESEncode(AUDIOUP, KEY));
					audiouttt.start();
				} else if (id == R.id.dlna_audiodown) {
					if (!isSound) {
						Message mesg = new Message();
						mesg.what = 3001;
						isSound = true;
						handler.sendMessage(mesg);
					}
					TelecontrollerSendSocketThread audiodttt = new TelecontrollerSendSocketThread(EncryptUtil.AESEncode(AUDIODOWN, KEY));
					audiodttt.start();
				} else if (id == R.id.dlna_audiosl) {
					// Toggles mute. When sound is on, it sends AUDIOSL and shows the muted icon
					// (3002); otherwise it sends AUDIORE and shows the sound icon (3001).
					Message mesgs = new Message();
					if (isSound) {
						TelecontrollerSendSocketThread audiostttt = new TelecontrollerSendSocketThread(EncryptUtil.AESEncode(AUDIOSL, KEY));
						audiostttt.start();
						mesgs.what = 3002;
						isSound = false;
					} else {
						TelecontrollerSendSocketThread audiorttt = new TelecontrollerSendSocketThread(EncryptUtil.AESEncode(AUDIORE, KEY));
						audiorttt.start();
						mesgs.what = 3001;
						isSound = true;
					}
					handler.sendMessage(mesgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status and navigation flags exist from API level 19.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlna_acitivity_telecontroller_dlna);

		Intent intent = getIntent();
		path = intent.getStringExtra("playURI");
		position = intent.getIntExtra("position", 0);
		currentContentFormatMimeType = intent
				.getStringExtra("currentContentFormatMimeType");
		mediaName = intent.getStringExtra("name");
		metaData = intent.getStringExtra("metaData");
		// A missing mediaType defaults to 2, the audio list. 3 selects the video list, and any
		// other value leaves list empty, so list.get in playStart throws and the exception is
		// caught there.
		mediaType = intent.getIntExtra("mediaType", 2);
		dmrDeviceItem = AppState.selectedDevice;
		upnpService = AppState.upnpService;

		if (mediaType == 2) {
			list.addAll(AppState.audioItems);
		} else if (mediaType == 3) {
			list.addAll(AppState.videoItems);
		}

		dmcControl = new DMCControl(
				DlnaTelecontrollerActivity.this,
				mediaType,
				dmrDeviceItem,
				upnpService,
				path,
				metaData);
		// The receiver is registered before playback starts so the first state broadcasts are
		// caught. initView runs before playStart, and playNext and PlayUp need nameTitle set.
		registerBrocast();
		initView();
		playStart();
	}

	public void initView() {
		nameTitle = (TextView) findViewById(R.id.media_name);
		nameTitle.setText(mediaName);
		backButton = (Button) findViewById(R.id.dlna_telecontroller_title_back_btn);

		home = (Button) findViewById(R.id.controller_home);
		power = (Button) findViewById(R.id.controller_power);
		menu = (Button) findViewById(R.id.controller_menu);
		back = (Button) findViewById(R.id.controller_back);
		audioup = (Button) findViewById(R.id.dlna_audioup);
		audiodown = (Button) findViewById(R.id.dlna_audiodown);
		audiosl = (Button) findViewById(R.id.dlna_audiosl);

		backButton.setOnClickListener(onClickListener);
		home.setOnClickListener(onClickListener);
		back.setOnClickListener(onClickListener);
		power.setOnClickListener(onClickListener);
		home.setOnClickListener(onClickListener);
		menu.setOnClickListener(onClickListener);
		audioup.setOnClickListener(onClickListener);
		audiodown.setOnClickListener(onClickListener);
		audiosl.setOnClickListener(onClickListener);

		circlebtn = (LinearLayout) findViewById(R.id.dlna_control_circlebtn_layout);
	}

	/**
	 * isPlaying is not flipped here; it changes only when a play state broadcast arrives.
	 */
	public void playPauseMedia() {
		if (isPlaying) {
			dmcControl.pause();
		} else {
			dmcControl.play();
		}
	}

	/**
	 * Moves RelTime by 10 in the units of Utils.formatToLong. Left needs the result above 0, and
	 * right needs it below TrackDuration, or nothing happens. For example, if RelTime converts to
	 * 5, then 5 - 10 = -5, so no seek is sent.
	 */
	public void playSeek(String control) {
		if (control.equals("left")) {
			if (Utils.formatToLong(RelTime) - 10 > 0) {
				dmcControl.seekBarPosition(Utils.formatFromLong(Utils
						.formatToLong(RelTime) - 10));
			}
		} else if (control.equals("right")) {
			if (Utils.formatToLong(RelTime) + 10 < Utils.formatToLong(TrackDuration)) {
				dmcControl.seekBarPosition(Utils.formatFromLong(Utils
						.formatToLong(RelTime) + 10));
			}
		}
	}

	public void playNext() {

		// True only when a next item exists. With 5 items, position 3 becomes 4, and at position 4
		// the toast is shown instead.
		if (position <= list.size() - 2) {
			position++;
			if (position <= list.size() - 1) {
				try {// 获取当前播放文件格式

					// Stops polling and playback before loading the next item. playTimeRefresh
					// then starts a fresh thread, and the identity check on playTimeThread makes
					// any older thread exit.
					playTimeRefreshFlag = false;
					dmcControl.stop();
					getAudioFormat(list.get(position));

					// 获取当前播放的uri和metaData
					dmcControl.setCurrentPlayPath(list.get(position).getItem()
							.getFirstResource().getValue(),
							new GenerateXml().generate(list.get(position)));

					// Uses the MIME type from getAudioFormat, which keeps the previous value when
					// the new item has none.
					dmcControl.getProtocolInfos(currentContentFormatMimeType);
					nameTitle.setText(list.get(position).toString());
					playTimeRefresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(
					this,
					getResources().getString(R.string.audio_already_last),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Mirrors playNext: it steps back one index when position is at least 1, or shows a toast at
	 * the first item.
	 */
	private void PlayUp() {

		try {
			if (position >= 1) {
				position--;
				if (position >= 0) {
					playTimeRefreshFlag = false;
					dmcControl.stop();
					getAudioFormat(list.get(position));

					dmcControl.setCurrentPlayPath(list.get(position).getItem()
							.getFirstResource().getValue(),
							new GenerateXml().generate(list.get(position)));

					dmcControl.getProtocolInfos(currentContentFormatMimeType);
					nameTitle.setText(list.get(position).toString());
					playTimeRefresh();
				}
			} else {
				Toast.makeText(
						this,
						getResources().getString(R.string.audio_already_first),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the MIME type of the item's first resource. A null type leaves
	 * currentContentFormatMimeType as it was, whether set by an earlier item or by the intent
	 * extra.
	 */
	public void getAudioFormat(ContentItem contentitem) {
		Res mediuRes = contentitem.getItem().getResources().get(0);
		MimeType mType = mediuRes.getProtocolInfo().getContentFormatMimeType();
		if (mType != null) {
			currentContentFormatMimeType = mType.toString();
		}
	}

	/**
	 * The path and metaData given to the DMCControl constructor are replaced here by the list
	 * item's first resource value and XML generated from the item.
	 */
	public void playStart() {
		isPlaying = true;
		try {
			getAudioFormat(list.get(position));
			if (dmcControl != null) {
				dmcControl.setCurrentPlayPath(list.get(position).getItem()
						.getFirstResource().getValue(), new GenerateXml()
						.generate(list.get(position)));
				dmcControl.getProtocolInfos(currentContentFormatMimeType);
				playTimeRefresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call stores a new thread in playTimeThread. Its loop runs while the flag is set,
	 * dmcControl is non-null and it is still the latest thread, posting 3003 and then sleeping
	 * 1000 ms.
	 */
	private void playTimeRefresh() {
		playTimeRefreshFlag = true;
		playTimeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (playTimeRefreshFlag && dmcControl != null && Thread.currentThread() == playTimeThread) {
						Message msg = handler.obtainMessage();
						msg.what = 3003;
						msg.sendToTarget();
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		playTimeThread.start();
	}

	public void registerBrocast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dmr.playState");
		filter.addAction("com.circleButton.dlna.control");
		filter.addAction("com.updateTime.play");
		// All three actions go to the same receiver, which dispatches on the action string.
		registerReceiver(playState, filter);
	}

	public void unregisterBrocast() {
		unregisterReceiver(playState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBrocast();
		// Stop is sent before dmcControl is nulled; the polling loop and handler case 3003 both
		// check for null afterwards.
		dmcControl.stop();
		playTimeRefreshFlag = false;
		dmcControl = null;
		// Empties the copied list only; the AppState lists it was filled from are separate
		// objects.
		list.clear();
	}

}
