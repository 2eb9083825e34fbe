/*
 * Shows one channel's schedule for yesterday, today or tomorrow, and lets the user play an entry
 * on the phone or the TV, or pull the TV's current program back to the phone. getSchedule stores
 * the chosen day in the day field, clears the list and fetches on a worker thread. The reply comes
 * back through handler tagged with that day, so only the newest request fills the list. Item taps
 * branch on Station.playState, and TV actions report their results through the same handler.
 */
package com.melvetra.yuemeclient.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.adapter.LivePorgramListViewAdapter;
import com.melvetra.yuemeclient.api.ApiClient;
import com.melvetra.yuemeclient.model.Station;
import com.melvetra.yuemeclient.util.CustomDialog;
import com.melvetra.yuemeclient.util.TelecontrollerAcceptSocketThread;
import com.melvetra.yuemeclient.util.Utils;

import java.util.ArrayList;

/**
 * 频道节目单页面：昨天、今天、明天的节目，可在手机或电视上播放，也可把电视上的节目拉回手机
 */
public class LiveChannelActivity extends Activity {

	private Button backBtn;
	private Button pullBackBtn;		//拉回按钮
	private TextView titleText;
	private TextView yestodayText;
	private TextView todayText;
	private TextView tomorrowText;
	private ListView programListView;
	private LinearLayout loadBar;
	private LinearLayout unFind;	//加载无内容提示
	private TextView unFindText;

	private String channelid;		//频道id
	private long requestdata;		//频道列表返回的时间
	private String name;			//频道名称
	private int day = 0;			//-1昨天 0今天 1明天

	private ArrayList<Station> programList = new ArrayList<Station>();
	private LivePorgramListViewAdapter programListViewAdapter;

	/**
	 * 10230 显示节目单，10231 显示无内容提示；20011-20018 是TelecontrollerAcceptSocketThread的拉回和推送结果
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 10230:
				// Example: tapping yesterday and then today quickly leaves day at 0, so a late
				// reply with arg1 -1 is dropped here instead of overwriting today's rows.
				if (msg.arg1 == day) {		//返回时已切换日期则丢弃
					programList.clear();
					programList.addAll((ArrayList<Station>) msg.obj);
					programListViewAdapter.notifyDataSetChanged();
					loadBar.setVisibility(View.INVISIBLE);
				}
				break;
			case 10231:
				if (msg.arg1 == day) {
					loadBar.setVisibility(View.INVISIBLE);
					unFind.setVisibility(View.VISIBLE);
				}
				break;
			case 20012:
				Toast.makeText(LiveChannelActivity.this, "电视上没有正在播放的节目", Toast.LENGTH_SHORT).show();
				break;
			case 20013:
				Toast.makeText(LiveChannelActivity.this, "拉回失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			// Every other code, including the remaining push results, goes to
			// SingleProgramInfoActivity.showPushResult.
			default:
				SingleProgramInfoActivity.showPushResult(LiveChannelActivity.this, msg.what);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlna_activity_live_channel);
		channelid = getIntent().getStringExtra("channelid");
		// This value is passed unchanged to every ApiClient.getSchedule call; it is 0 when the
		// intent lacks the extra.
		requestdata = getIntent().getLongExtra("requestdata", 0);
		name = getIntent().getStringExtra("name");

		backBtn = (Button) findViewById(R.id.live_channel_title_back_btn);
		pullBackBtn = (Button) findViewById(R.id.live_channel_pullback_btn);
		titleText = (TextView) findViewById(R.id.live_channel_textview_title);
		yestodayText = (TextView) findViewById(R.id.live_channel_textview_yestoday);
		todayText = (TextView) findViewById(R.id.live_channel_textview_today);
		tomorrowText = (TextView) findViewById(R.id.live_channel_textview_tomorrow);
		programListView = (ListView) findViewById(R.id.live_channel_listview);
		loadBar = (LinearLayout) findViewById(R.id.live_program_load_bar);
		unFind = (LinearLayout) findViewById(R.id.live_program_unfind);
		unFindText = (TextView) findViewById(R.id.live_program_unfind_text);

		titleText.setText(name);
		backBtn.setOnClickListener(listener);
		pullBackBtn.setOnClickListener(listener);
		yestodayText.setOnClickListener(listener);
		todayText.setOnClickListener(listener);
		tomorrowText.setOnClickListener(listener);
		unFindText.setOnClickListener(listener);

		programListViewAdapter = new LivePorgramListViewAdapter(LiveChannelActivity.this, programList);
		programListView.setAdapter(programListViewAdapter);
		programListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Station station = programList.get(position);
				// A playState outside 0 to 3 matches none of the branches, so the tap does
				// nothing.
				if (station.getPlayState() == 2 || station.getPlayState() == 0) {		//直播或回看
					showPlayDialog(station);
				} else if (station.getPlayState() == 1) {		//没有回看地址
					showTipDialog(R.layout.dlna_dialog_live_program_nourlplay);
				} else if (station.getPlayState() == 3) {		//还没开始
					showTipDialog(R.layout.dlna_dialog_live_program_laterplay);
				}
			}
		});
		// The first load is today's schedule.
		getSchedule(0);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.live_channel_title_back_btn) {
				finish();
			} else if (v.getId() == R.id.live_channel_pullback_btn) {
				// Pull-back runs only while connectState is "1" or "2"; any other value, null
				// included, opens the bind dialog instead.
				if ("1".equals(NetAddressFindActivity.connectState) || "2".equals(NetAddressFindActivity.connectState)) {
					// The static ispost flag is set before the thread is created, and the thread
					// is given handler to report its result codes.
					TelecontrollerAcceptSocketThread.ispost = true;
					new TelecontrollerAcceptSocketThread("{\"pullToPhone\":{}}", LiveChannelActivity.this, handler).start();
				} else {
					Utils.showBindDialog(LiveChannelActivity.this);
				}
			} else if (v.getId() == R.id.live_channel_textview_yestoday) {
				getSchedule(-1);
			} else if (v.getId() == R.id.live_channel_textview_today) {
				getSchedule(0);
			} else if (v.getId() == R.id.live_channel_textview_tomorrow) {
				getSchedule(1);
			} else if (v.getId() == R.id.live_program_unfind_text) {
				// Tapping the empty-result hint retries the day that is currently selected.
				getSchedule(day);
			}
		}
	};

	/**
	 * 异步获取某天的节目单，选中的日期高亮
	 */
	private void getSchedule(final int day) {
		// Assigned before the worker starts, so replies for earlier days fail the arg1 == day
		// check in handler.
		this.day = day;
		yestodayText.setTextColor(getResources().getColor(day == -1 ? R.color.dlna_liveplay_program_title : R.color.dlna_liveplay_program_title_normal));
		todayText.setTextColor(getResources().getColor(day == 0 ? R.color.dlna_liveplay_program_title : R.color.dlna_liveplay_program_title_normal));
		tomorrowText.setTextColor(getResources().getColor(day == 1 ? R.color.dlna_liveplay_program_title : R.color.dlna_liveplay_program_title_normal));
		// Clearing and notifying at once keeps the previous day's rows from showing while the new
		// request is pending.
		programList.clear();
		programListViewAdapter.notifyDataSetChanged();
		unFind.setVisibility(View.INVISIBLE);
		loadBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; programList is only changed again inside handler, on
				// the main thread.
				ArrayList<Station> stations = ApiClient.getSchedule(channelid, requestdata, day);
				Message msg = Message.obtain();
				// arg1 carries the requested day so that handler can recognise stale replies.
				msg.arg1 = day;
				// A null result and an empty result are treated alike: both send 10231 and show
				// the empty hint.
				if (stations != null && stations.size() != 0) {
					msg.what = 10230;
					msg.obj = stations;
				} else {
					msg.what = 10231;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 直播和回看的节目：选择在手机上播放或推送到电视
	 */
	private void showPlayDialog(final Station station) {
		// 节目类型：1直播 2回看
		final int programtype = station.getPlayState() == 2 ? 1 : 2;
		// Example for programtype above: a live entry (playState 2) gives 1 and a catch-up entry
		// (playState 0) gives 2; only these two states reach this dialog.
		final CustomDialog dialog = new CustomDialog(LiveChannelActivity.this, Utils.DialogW2, Utils.DialogH2,
				R.layout.dlna_dialog_live_program_play, R.style.dlna_Theme_dialog);
		dialog.findViewById(R.id.live_dialog_mobileplay_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons dismiss the dialog before handing off. playOnTV also gets handler,
				// so its push result shows through the default branch.
				dialog.dismiss();
				SingleProgramInfoActivity.playOnPhone(LiveChannelActivity.this, station.getUuid(), channelid, programtype);
			}
		});
		dialog.findViewById(R.id.live_dialog_tvplay_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SingleProgramInfoActivity.playOnTV(LiveChannelActivity.this, handler, station.getUuid(), channelid, programtype);
			}
		});
		dialog.show();
	}

	/**
	 * 无回看地址或未开始的节目：提示为什么不能播放
	 */
	private void showTipDialog(int layout) {
		// The given layout must contain live_dialog_confirm_btn, because its click listener is
		// attached without a null check.
		final CustomDialog dialog = new CustomDialog(LiveChannelActivity.this, Utils.DialogW2, Utils.DialogH2,
				layout, R.style.dlna_Theme_dialog);
		dialog.findViewById(R.id.live_dialog_confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
