/*
 * Browses one picture container of the local media server and shows its items in a grid; tapping a
 * picture sends it to the selected renderer. onCreate copies the shared service and the container
 * list from AppState and starts a DMSContentBrowse, which reports back through handler with 1003.
 * The grid is then bound to AppState.pictureItems. The renderer is read again from AppState on
 * every onResume, and connectState decides between casting, a network warning and the bind dialog.
 */
package com.melvetra.yuemeclient.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.config.AppState;
import com.melvetra.yuemeclient.dlna.ContentItem;
import com.melvetra.yuemeclient.dlna.DMSContentBrowse;
import com.melvetra.yuemeclient.dlna.DeviceItem;
import com.melvetra.yuemeclient.dlna.dmc.DMCControl;
import com.melvetra.yuemeclient.dlna.dmc.GenerateXml;
import com.melvetra.yuemeclient.util.ImageLoad;
import com.melvetra.yuemeclient.util.Utils;

import java.util.ArrayList;

import org.teleal.cling.android.AndroidUpnpService;
import org.jupnp.util.MimeType;

/**
 * 列出本地DMS的图片容器，点击的图片在绑定的DMR上显示
 */
public class LocalPicActivity extends Activity {
	/**
	 * Static, so all instances share it; each onCreate reassigns it from AppState.
	 */
	private static AndroidUpnpService upnpService = null;

	private GridView localPicGridView = null;
	private DeviceItem dmrDeviceItem = null;
	private LinearLayout backButton = null;
	private ArrayList<ContentItem> listMedia = null;
	private ArrayList<ContentItem> listPic = null;
	/**
	 * Index into AppState.contentItems of the container to browse, taken from the postion extra
	 * and 0 by default.
	 */
	private int postion = 0;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1003: { // DMS数据获取成功
				// The grid data comes from the shared AppState.pictureItems list, not from the
				// message.
				listPic = AppState.pictureItems;
				localPicGridView.setAdapter(new ArrayAdapter<ContentItem>(LocalPicActivity.this, R.layout.dlna_item_local_pic, listPic) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						if (convertView == null) {
							convertView = getLayoutInflater().inflate(R.layout.dlna_item_local_pic, parent, false);
						}
						// Each getView call starts a fresh load of the item's first resource URL
						// into the view, so a recycled cell is repointed at its new position.
						new ImageLoad().imageLoad(LocalPicActivity.this, listPic.get(position).getItem().getFirstResource().getValue(),
								(ImageView) convertView.findViewById(R.id.image_view), false);
						return convertView;
					}
				});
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
		setContentView(R.layout.dlna_activity_local_pic);
		postion = getIntent().getIntExtra("postion", 0);
		upnpService = AppState.upnpService;
		listMedia = AppState.contentItems;
		initView();
	}

	@Override
	protected void onResume() {
		// Read on every resume, so a renderer chosen on another screen is used on return here.
		dmrDeviceItem = AppState.selectedDevice;
		super.onResume();
	}

	public void initView(){
		backButton = (LinearLayout)findViewById(R.id.dlna_local_pic_title_back_btn);
		backButton.setOnClickListener(btnListener);
		localPicGridView = (GridView)findViewById(R.id.local_pic_gridview);
		localPicGridView.setOnItemClickListener(contentItemClickListener);
		// Without the service or the container list no browse starts and the grid stays empty;
		// postion must be a valid index into listMedia.
		if(upnpService != null && listMedia != null){
			upnpService.getControlPoint().execute(new DMSContentBrowse(LocalPicActivity.this,listMedia.get(postion).getService(),listMedia.get(postion).getContainer(),handler, false));
		}
	}

	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dlna_local_pic_title_back_btn) {
				finish();
			}
		}
	};

	AdapterView.OnItemClickListener contentItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ContentItem currentContent = listPic.get(position);
			// Only the first resource's protocol info is checked. A missing MIME type, or a
			// missing type part, makes the tap do nothing.
			MimeType currentContentFormatMimeType = currentContent.getItem().getResources().get(0).getProtocolInfo().getContentFormatMimeType();
			if(currentContentFormatMimeType!=null&&currentContentFormatMimeType.getType()!=null)
			{
				if("1".equals(NetAddressFindActivity.connectState) || "2".equals(NetAddressFindActivity.connectState)){
					// If the phone is connected but no device is selected, the tap is ignored.
					if(dmrDeviceItem != null){
						try {
							//在DMR上显示图片
							DMCControl dmcControl = new DMCControl(LocalPicActivity.this, 1, dmrDeviceItem, upnpService,
									currentContent.getItem().getFirstResource().getValue(), new GenerateXml().generate(currentContent));
							dmcControl.getProtocolInfos(currentContentFormatMimeType.toString());
						} catch (Exception e) {
							// Failures while building the metadata or issuing the call are
							// printed, and the tap has no other effect.
							e.printStackTrace();
						}
					}
				}else if("3".equals(NetAddressFindActivity.connectState)){
					// connectState "3" shows the different-network warning; any other value not
					// handled above opens the bind dialog.
					Toast.makeText(getApplicationContext(), "您的手机和机顶盒不在同一个无线网络环境哦~", Toast.LENGTH_LONG).show();
				}else{
					//当前窗口下未连接上DMR设备，需要弹出绑定对话框以提示用户
					Utils.showBindDialog(LocalPicActivity.this);
				}
			}
		}
	};
}
