/*
 * A full-screen waiting screen. It reads program, channel and sp ids plus a play duration and
 * program type from its launching Intent, then after a one-second Handler delay starts VideoPlayer
 * with the same five extras and finishes itself.
 */
package com.melvetra.yuemeclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.melvetra.dlna.R;

public class TipActivity extends Activity {

	private String programid = null;
	private long playDuration = 0;
	private String channelid = null;
	private String spid = null;
	private int programtype = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dlna_activity_tip);
		Intent intent = this.getIntent();
		programid = intent.getStringExtra("programid");
		// A missing extra becomes null for the strings and 0 for playDuration and programtype, and
		// is forwarded to VideoPlayer that way.
		playDuration = intent.getLongExtra("playDuration", 0);
		channelid = intent.getStringExtra("channelid");
		spid = intent.getStringExtra("spid");
		programtype = intent.getIntExtra("programtype", 0);
		
		show(1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(START_VIDEO_PLAY_ACTIVITY);	//离开后不再打开播放器
	}
	
	/**
	 * time is the delay in milliseconds. Each call queues another launch message, and onDestroy
	 * removes any that are still pending.
	 */
	public void show(int time){
		Message ms = mHandler.obtainMessage(START_VIDEO_PLAY_ACTIVITY);
		mHandler.sendMessageDelayed(ms, time);
		
	}
	public static final int START_VIDEO_PLAY_ACTIVITY = 201;
	public Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case START_VIDEO_PLAY_ACTIVITY:
				Intent intent = new Intent();
				intent.setClass(TipActivity.this, VideoPlayer.class);
				intent.putExtra("programid", programid);
				intent.putExtra("playDuration", playDuration);
				intent.putExtra("channelid", channelid);
				intent.putExtra("spid", spid);
				intent.putExtra("programtype", programtype);
				startActivity(intent);
				finish();
				break;
			}
				
		};
	};

}
