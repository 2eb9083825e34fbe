/*
 * Plays a program full-screen on the phone. onCreate reads the program extras, creates the
 * MediaPlayer, attaches it to the surface once that exists, then asks ApiClient for a play URL on
 * a background thread. Message 4012 calls play, which prepares the stream asynchronously, seeks to
 * playDuration and starts; 4007 reports that the lookup failed. The player is released in
 * onDestroy.
 */
package com.melvetra.yuemeclient.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.api.ApiClient;
import com.melvetra.yuemeclient.util.Utils;

/**
 * 手机播放器：向内容服务器要播放地址，从playDuration秒处开始播放
 */
public class VideoPlayer extends Activity {
	private String programid = null;
	private String channelid = null;
	private String spid = null;
	private int programtype = 0;
	/**
	 * Start offset in seconds; 0 when the extra is absent.
	 */
	private long playDuration = 0;
	private String playUrl = null;
	private MediaPlayer mediaPlayer = null;
	private SurfaceView surfaceView = null;
	private LinearLayout backButton = null;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4012:
				play();
				break;
			case 4007:
				Toast.makeText(VideoPlayer.this, "获取播放地址失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dlna_video_play);
		programid = getIntent().getStringExtra("programid");
		channelid = getIntent().getStringExtra("channelid");
		spid = getIntent().getStringExtra("spid");
		programtype = getIntent().getIntExtra("programtype", 0);
		playDuration = getIntent().getLongExtra("playDuration", 0);
		backButton = (LinearLayout) findViewById(R.id.video_play_title_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Created before the surface exists; surfaceCreated attaches the display whenever the
		// holder becomes ready.
		mediaPlayer = new MediaPlayer();
		surfaceView = (SurfaceView) findViewById(R.id.video_play_videoplayer_surfaceview);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mediaPlayer.setDisplay(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
		new Thread() {
			public void run() {
				// playUrl is written here and read by play() only after 4012 arrives.
				playUrl = ApiClient.getPlayUrl(programid, channelid, spid, programtype);
				Utils.print("melvetra", "playUrl = " + playUrl);
				if (playUrl != null) {
					handler.sendEmptyMessage(4012);
				} else {
					handler.sendEmptyMessage(4007);
				}
			};
		}.start();
	}

	private void play() {
		try {
			mediaPlayer.setDataSource(playUrl);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Seconds become milliseconds: 90 s seeks to 90000 ms. The int cast holds
					// offsets up to 2147483 s.
					mp.seekTo((int) (playDuration * 1000));
					mp.start();
				}
			});
			// prepareAsync returns at once, so the UI thread never blocks on buffering; the
			// listener above fires when the stream is ready.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(VideoPlayer.this, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the native player; it must not be used after this call.
		mediaPlayer.release();
	}
}
