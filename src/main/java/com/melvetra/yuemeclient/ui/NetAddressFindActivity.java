/*
 * Shows the renderer devices gathered in the shared static dmrList and lets the user search again
 * and bind one of them. A search clears dmrList and the UPnP registry, asks the control point to
 * search, then redraws the list from dmrList every 500 ms through message 5001 until refreshCount
 * runs out. Tapping a row stores the device's MAC and IP in these static fields and in AppState,
 * builds a one-item netAdressList and saves the same data to the "bindInfo" preferences. Other
 * code reads these statics: IP is the socket target for remote-control commands, and connectState
 * is the bound check before pushing a program to the TV.
 */
package com.melvetra.yuemeclient.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.api.Profile;
import com.melvetra.yuemeclient.config.AppState;
import com.melvetra.yuemeclient.dlna.DeviceItem;
import com.melvetra.yuemeclient.model.FoundItem;
import com.melvetra.yuemeclient.util.Utils;

import java.util.ArrayList;

/**
 * 绑定机顶盒：搜索网络中的MelvetraTV，点击列表中的一台进行绑定
 */
public class NetAddressFindActivity extends Activity {
	/** 已绑定机顶盒的IP */
	public static String IP = null;
	/** 绑定状态："-1"未绑定，"1"/"2"已绑定，"3"不在同一网络 */
	public static String connectState = "-1";
	/** 已绑定的机顶盒，未绑定时为null */
	public static ArrayList<FoundItem> netAdressList = null;
	/** LocalActivity发现的MelvetraTV */
	public static ArrayList<DeviceItem> dmrList = new ArrayList<DeviceItem>();
	/** 用户点过搜索后，LocalActivity不再自动恢复绑定 */
	public static boolean searchClick = false;

	private Button backBtn = null;
	private Button connectBtn = null;
	private TextView stateTextView = null;
	private ListView listView = null;
	private ArrayAdapter<DeviceItem> adapter = null;
	/**
	 * Redraws left in the current search poll; each search sets it to 20, and it ends at -1.
	 */
	private int refreshCount = 0;

	/**
	 * Message 5001 copies dmrList into the adapter, then reposts itself while refreshCount-- is
	 * still positive. Starting from 20 that gives 21 redraws over 10 seconds, after which
	 * showState puts the bind status back in the status line.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5001: // 刷新搜索到的设备
				adapter.clear();
				adapter.addAll(dmrList);
				if (refreshCount-- > 0) {
					sendEmptyMessageDelayed(5001, 500);
				} else {
					showState();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlna_activity_netaddressfind);
		backBtn = (Button) findViewById(R.id.netaddress_back_btn);
		connectBtn = (Button) findViewById(R.id.netaddress_connect_btn);
		stateTextView = (TextView) findViewById(R.id.netaddress_state_textview);
		listView = (ListView) findViewById(R.id.listview);

		adapter = new ArrayAdapter<DeviceItem>(this, R.layout.dlna_item_netaddressfind, R.id.item_netadd_textview1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				String[] info = Utils.strDeviceInfo(getItem(position).getUdn().toString());
				((TextView) view.findViewById(R.id.item_netadd_textview2)).setText(info[2]);
				// A row is marked bound only while a binding exists and its lower-cased MAC equals
				// AppState.mac, which the row click sets to the same lower-cased form.
				boolean bound = netAdressList != null && Utils.changeToLower(info[1]).equals(AppState.mac);
				((TextView) view.findViewById(R.id.item_netadd_connect_textview)).setText(bound ? "已绑定" : "绑定");
				return view;
			}
		};
		adapter.addAll(dmrList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		connectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the UPnP service there is no registry or control point to search with,
				// so the user is asked to wait.
				if (AppState.upnpService == null) {
					Toast.makeText(NetAddressFindActivity.this, "服务尚未启动，请稍候", Toast.LENGTH_SHORT).show();
					return;
				}
				//清空列表和已发现的远程设备后重新搜索，发现的设备由LocalActivity加入dmrList
				dmrList.clear();
				AppState.upnpService.getRegistry().removeAllRemoteDevices();
				searchClick = true;
				AppState.upnpService.getControlPoint().search();
				stateTextView.setText("正在搜索...");
				refreshCount = 20;
				// Dropping any pending 5001 first keeps a single polling chain; two chains would
				// both decrement refreshCount and redraw twice as often.
				handler.removeMessages(5001);
				handler.sendEmptyMessage(5001);
			}
		});
		showState();
	}

	/**
	 * Reads only the first entry of netAdressList; null or empty means unbound.
	 */
	private void showState() {
		if (netAdressList != null && !netAdressList.isEmpty()) {
			Profile p = netAdressList.get(0).getProfile();
			stateTextView.setText("已绑定：" + p.getName() + " " + p.getIp());
		} else {
			stateTextView.setText("未绑定");
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Parses MAC and IP from the UDN the same way getView does, lower-casing the MAC so
			// getView's bound check matches this row afterwards.
			DeviceItem deviceItem = adapter.getItem(position);
			String[] deviceInfoStrings = Utils.strDeviceInfo(deviceItem.getUdn().toString());
			String mac = Utils.changeToLower(deviceInfoStrings[1]);
			String ip = deviceInfoStrings[2];
			Utils.print("melvetra", "绑定dmr: mac = " + mac + " ip = " + ip);
			AppState.selectedDevice = deviceItem;
			AppState.mac = mac;
			AppState.ip = ip;
			IP = ip;
			// "1" is one of the two values playOnTV accepts as bound.
			connectState = "1";
			Profile p = new Profile();
			p.setName(deviceItem.toString());
			p.setIp(ip);
			p.setMac(mac);
			// A fresh one-item list replaces any earlier binding, so only one box is bound at a
			// time.
			netAdressList = new ArrayList<FoundItem>();
			netAdressList.add(new FoundItem(p, "1"));
			MainActivity.bindBtn.setBackgroundResource(R.drawable.dlna_selector_bind_btn_style1);
			//保存绑定信息，下次在同一wifi下启动时由LocalActivity恢复
			SharedPreferences.Editor editor = getSharedPreferences("bindInfo", MODE_PRIVATE).edit();
			editor.putString("wifi", Utils.getWifiName(NetAddressFindActivity.this));
			editor.putString("connectState", connectState);
			editor.putString("name", p.getName());
			editor.putString("mac", mac);
			editor.putString("ip", ip);
			// commit writes synchronously, so the binding is on disk before the success toast.
			editor.commit();
			// Re-runs getView so the tapped row now reads bound and a previously bound row goes
			// back to the bind label.
			adapter.notifyDataSetChanged();
			showState();
			Toast.makeText(NetAddressFindActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
		}
	};
}
