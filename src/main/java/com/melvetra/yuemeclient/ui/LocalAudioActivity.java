/*
 * Lists audio items from one container of the local media server and hands a chosen item to
 * DlnaTelecontrollerActivity. onCreate reads the service and the content containers from AppState,
 * and initView starts a browse of the container at index "postion" with this screen's handler. The
 * handler builds the list from AppState.audioItems. A click is acted on only when the item's first
 * resource has a MIME type. The click then depends on NetAddressFindActivity.connectState: "1" or
 * "2" starts playback control, "3" shows a toast, and any other value opens the bind dialog.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.config.AppState;
import com.melvetra.yuemeclient.adapter.LocalAudioListViewAdapter;
import com.melvetra.yuemeclient.dlna.ContentItem;
import com.melvetra.yuemeclient.dlna.DMSContentBrowse;
import com.melvetra.yuemeclient.dlna.DeviceItem;
import com.melvetra.yuemeclient.dlna.dmc.GenerateXml;
import com.melvetra.yuemeclient.util.Utils;

import java.util.ArrayList;

import org.teleal.cling.android.AndroidUpnpService;
import org.jupnp.util.MimeType;

public class LocalAudioActivity extends Activity {
	/**
	 * A static copy of AppState.upnpService, taken once in onCreate.
	 */
	private static AndroidUpnpService upnpService = null;


	
	private ListView localAudioListView = null;
	
	private DeviceItem dmrDeviceItem = null;
	private LinearLayout backButton = null;	
	private ArrayList<ContentItem> listMedia = null;
	private ArrayList<ContentItem> listAudio = null;
	/**
	 * Defaults to 0; LocalActivity sends 1 for audio, and AppState.contentItems must hold more
	 * than that many entries for the browse to start.
	 */
	private int postion = 0;
	
	private LocalAudioListViewAdapter audioListAdapter = null;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 1003 is sent by the browse call when results arrive. The list is taken from
			// AppState.audioItems, and a new adapter replaces the old one on every delivery.
			case 1003: { // DMS数据获取成功
				listAudio = AppState.audioItems;
				audioListAdapter = new LocalAudioListViewAdapter(LocalAudioActivity.this,listAudio);
				localAudioListView.setAdapter(audioListAdapter);
			}break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		if (Build.VERSION.SDK_INT >= 19) {
			 Window window = getWindow();  
			 window.addFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS );  
			 window.addFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_NAVIGATION );  
		}		
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlna_activity_local_audio);
		postion = getIntent().getIntExtra("postion", 0);
		upnpService = AppState.upnpService;
		listMedia = AppState.contentItems;
		initView();
	}
	
	@Override
	protected void onResume() {
		// Re-read on every resume, so a device selected on another screen applies when the user
		// comes back here.
		dmrDeviceItem = AppState.selectedDevice;
		super.onResume();
	}


	public void initView(){
		backButton = (LinearLayout)findViewById(R.id.dlna_local_audio_title_back_btn);
		backButton.setOnClickListener(btnListener);	
		localAudioListView = (ListView)findViewById(R.id.local_audio_list);
		localAudioListView.setOnItemClickListener(contentItemClickListener);
		// Without a service or content list, no browse starts and the list stays empty.
		if(upnpService != null && listMedia != null){
			upnpService.getControlPoint().execute(new DMSContentBrowse(LocalAudioActivity.this,listMedia.get(postion).getService(),listMedia.get(postion).getContainer(),handler, false));
		}
	}
	

	
	private View.OnClickListener btnListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
				if (v.getId() == R.id.dlna_local_audio_title_back_btn) {
					finish();
				}
		}		
	};   
	
	AdapterView.OnItemClickListener contentItemClickListener = new AdapterView.OnItemClickListener() {   
	    @Override   
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {        		
	    	// listAudio is set by message 1003, which is also what fills the list, so it is not
	    	// null by the time an item can be clicked.
	    	ContentItem currentContent = listAudio.get(position);
	    	// The MIME type comes from the first resource's protocol info; items without a type
	    	// are ignored on click.
	    	MimeType currentContentFormatMimeType = currentContent.getItem().getResources().get(0).getProtocolInfo().getContentFormatMimeType();
	    	if(currentContentFormatMimeType!=null&&currentContentFormatMimeType.getType()!=null)
	    	{ 		
				if("1".equals(NetAddressFindActivity.connectState) || "2".equals(NetAddressFindActivity.connectState)){
					// Without a selected device, a click while bound does nothing.
					if(dmrDeviceItem != null){
				    		Intent intent = new Intent();
				    		intent.setClass(LocalAudioActivity.this,  DlnaTelecontrollerActivity.class);	
				    		intent.putExtra("name", listAudio.get(position).toString());
				    		intent.putExtra("mediaType", 2);//指明播放的是音频	
				    		intent.putExtra("playURI", listAudio.get(position).getItem().getFirstResource().getValue());
				    		intent.putExtra("position", position);
				    		
				    		intent.putExtra("currentContentFormatMimeType", currentContentFormatMimeType.toString());
				    		// If generating the metadata throws, the activity still starts without
				    		// the "metaData" extra; the second generate call only feeds the log.
				    		try {
				    			intent.putExtra("metaData", new GenerateXml().generate(currentContent));
				    			Utils.print("melvetra","content = " + currentContent);
				    			Utils.print("melvetra","new GenerateXml().generate(content) = " + new GenerateXml().generate(currentContent));
							} catch (Exception e) {
								e.printStackTrace();
							}
							startActivity(intent);
				    	}	
				}else if("3".equals(NetAddressFindActivity.connectState)){
					Toast.makeText(getApplicationContext(), "您的手机和机顶盒不在同一个无线网络环境哦~", Toast.LENGTH_LONG).show();
				}else{
					//当前窗口下未连接上DMR设备，需要弹出绑定对话框以提示用户
					Utils.showBindDialog(LocalAudioActivity.this);
				}
	    	}
	    }   
	}; 

	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}
}
