/*
 * Browses one video container of the local media server and lists its items. Tapping a video opens
 * DlnaTelecontrollerActivity with what it needs to play that item on the selected renderer. As on
 * the picture screen, onCreate copies the service and container list from AppState,
 * DMSContentBrowse reports back with 1003, and the list is then bound to AppState.videoItems.
 * connectState and the renderer picked up in onResume gate each tap.
 */
package com.melvetra.yuemeclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.config.AppState;
import com.melvetra.yuemeclient.dlna.ContentItem;
import com.melvetra.yuemeclient.dlna.DMSContentBrowse;
import com.melvetra.yuemeclient.dlna.DeviceItem;
import com.melvetra.yuemeclient.dlna.dmc.GenerateXml;
import com.melvetra.yuemeclient.util.Utils;

import java.util.ArrayList;

import org.teleal.cling.android.AndroidUpnpService;
import org.jupnp.util.MimeType;

/**
 * 列出本地DMS的视频容器，把选中的视频推送到绑定的DMR
 */
public class LocalVideoActivity extends Activity {
	private static AndroidUpnpService upnpService = null;

	private ListView localVideoListView = null;
	private DeviceItem dmrDeviceItem = null;
	private LinearLayout backButton = null;
	private ArrayList<ContentItem> listMedia = null;
	private ArrayList<ContentItem> listVideo = null;
	/**
	 * Index of the video container in AppState.contentItems. The field starts at 2, and onCreate
	 * also uses 2 when the extra is absent.
	 */
	private int postion = 2;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1003: { // DMS数据获取成功
				listVideo = AppState.videoItems;
				// ArrayAdapter writes each ContentItem's toString into local_video_name.
				localVideoListView.setAdapter(new ArrayAdapter<ContentItem>(LocalVideoActivity.this,
						R.layout.dlna_item_local_video, R.id.local_video_name, listVideo));
			}break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlna_activity_local_video);
		postion = getIntent().getIntExtra("postion", 2);
		upnpService = AppState.upnpService;
		listMedia = AppState.contentItems;
		initView();
	}

	@Override
	protected void onResume() {
		// Refreshed on every resume, so a device bound elsewhere applies on return.
		dmrDeviceItem = AppState.selectedDevice;
		super.onResume();
	}

	public void initView(){
		backButton = (LinearLayout)findViewById(R.id.dlna_local_video_title_back_btn);
		backButton.setOnClickListener(btnListener);
		localVideoListView = (ListView)findViewById(R.id.local_video_list);
		localVideoListView.setOnItemClickListener(contentItemClickListener);
		if(upnpService != null && listMedia != null){
			// The result arrives asynchronously as message 1003 in handler.
			upnpService.getControlPoint().execute(new DMSContentBrowse(LocalVideoActivity.this,listMedia.get(postion).getService(),listMedia.get(postion).getContainer(),handler, false));
		}
	}

	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dlna_local_video_title_back_btn) {
				finish();
			}
		}
	};

	AdapterView.OnItemClickListener contentItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ContentItem currentContent = listVideo.get(position);
			MimeType currentContentFormatMimeType = currentContent.getItem().getResources().get(0).getProtocolInfo().getContentFormatMimeType();
			// A null MIME type, or a null type part, makes the tap do nothing.
			if(currentContentFormatMimeType!=null&&currentContentFormatMimeType.getType()!=null)
			{
				if("1".equals(NetAddressFindActivity.connectState) || "2".equals(NetAddressFindActivity.connectState)){
					// If the phone is connected but no device is selected, nothing happens.
					if(dmrDeviceItem != null){
						Intent intent = new Intent();
						intent.setClass(LocalVideoActivity.this, DlnaTelecontrollerActivity.class);
						intent.putExtra("name", currentContent.toString());
						intent.putExtra("mediaType", 3);//指明播放的是视频
						intent.putExtra("playURI", currentContent.getItem().getFirstResource().getValue());
						// position is the tapped index in listVideo.
						intent.putExtra("position", position);
						intent.putExtra("currentContentFormatMimeType", currentContentFormatMimeType.toString());
						// If metadata generation throws, the activity still starts, only without
						// the metaData extra.
						try {
							intent.putExtra("metaData", new GenerateXml().generate(currentContent));
						} catch (Exception e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				}else if("3".equals(NetAddressFindActivity.connectState)){
					Toast.makeText(getApplicationContext(), "您的手机和机顶盒不在同一个无线网络环境哦~", Toast.LENGTH_LONG).show();
				}else{
					//当前窗口下未连接上DMR设备，需要弹出绑定对话框以提示用户
					Utils.showBindDialog(LocalVideoActivity.this);
				}
			}
		}
	};
}
