/*
 * Binds to UpnpService and, once connected, starts a local media server through MediaUtils,
 * registers a BrowseRegistryListener and starts a UPnP search. When the local MediaServer appears,
 * the listener browses its ContentDirectory root. On the first matching renderer, it restores a
 * saved binding from the "bindInfo" preferences. State is shared through static fields of
 * AppState, NetAddressFindActivity and MainActivity, and the handler applies UI and rebinding
 * changes. A camera broadcast restarts the media server, and a network-change broadcast posts
 * 4018, which unbinds and rebinds the service so the whole connect sequence runs again.
 */
package com.melvetra.yuemeclient.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.api.Profile;
import com.melvetra.yuemeclient.config.AppState;
import com.melvetra.yuemeclient.model.FoundItem;
import com.melvetra.yuemeclient.dlna.ContentItem;
import com.melvetra.yuemeclient.dlna.DMSContentBrowse;
import com.melvetra.yuemeclient.dlna.DeviceItem;
import com.melvetra.yuemeclient.dlna.dms.MediaUtils;
import com.melvetra.yuemeclient.dlna.service.DlnaService;
import com.melvetra.yuemeclient.dlna.service.UpnpService;
import com.melvetra.yuemeclient.util.Utils;

import java.util.ArrayList;

import org.teleal.cling.android.AndroidUpnpService;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

public class LocalActivity extends Activity {
	/**
	 * Static, so it outlives this instance; every assignment is mirrored into AppState.upnpService
	 * so other screens, such as LocalAudioActivity, read the same service.
	 */
	private static AndroidUpnpService upnpService = null;
	
	private ArrayList<ContentItem> listMedia = null;
	private ArrayList<String> listPhotoPath = null;
	private Button picContentBtn = null;
	private Button audioContentBtn = null;
	private Button videoContentBtn = null;
	private BrowseRegistryListener registryListener = null;
	private ServiceConnection serviceConnection = null;
	private MediaUtils mediaUtils = null;
	private SharedPreferences sp = null;
	/**
	 * True until the first MelvetraTV renderer is seen while searchClick is false; after that,
	 * every discovery takes the else branch in remoteDeviceAdded.
	 */
	private boolean initBeginFalg = true;
	/**
	 * Holds the bindService result; it guards both unbind paths, the 4018 handler and onDestroy,
	 * so unbindService is only called after a successful bind.
	 */
	private boolean isBound = false;
	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always show it, because the clock is far past 2000 ms.
	 */
	private long exitTime = 0;
	//Handler 
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2001: // 设备已发现
				Toast.makeText(LocalActivity.this, "设备已发现", Toast.LENGTH_SHORT).show();
				break;

			case 4017: { // 自动绑定了之前的DMR
				MainActivity.bindBtn.setBackgroundResource(R.drawable.dlna_selector_bind_btn_style1);
			}
			break;
			
			case 4018:{ // 重启UPnP服务
				Utils.print("melvetra", "RESTART_UPNP_SERVICE");
				// Nothing is rebuilt when the earlier bind failed, because isBound is false then.
				if(isBound){
					isBound = false;
					// Leaving the bound state resets connectState to "-1" and drops the saved
					// address list; the bind button is reset only when a list existed.
					if(!NetAddressFindActivity.connectState.equals("-1")){
						NetAddressFindActivity.connectState = "-1";
						if(NetAddressFindActivity.netAdressList != null){
							NetAddressFindActivity.netAdressList = null;
							MainActivity.bindBtn.setBackgroundResource(R.drawable.dlna_selector_bind_btn);
						}
					}
					getApplicationContext().unbindService(serviceConnection); 
					// The static reference is still set here, so the old listener can be removed
					// before the field is cleared.
					upnpService.getRegistry().removeListener(registryListener);
					upnpService = null;
					AppState.upnpService = upnpService;			
					serviceConnection = null;
					// A fresh connection object is bound, so onServiceConnected runs again: it
					// closes and recreates the media server, adds a new listener and searches
					// again.
					serviceConnection = new DlnaServiceConnection();
					isBound =  getApplicationContext().bindService(
							new Intent(LocalActivity.this, UpnpService.class), serviceConnection,
							Context.BIND_AUTO_CREATE); 
				}
			}break;	
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlna_activity_local);		
		// Lifts StrictMode thread checks so network work started from the main thread, as in the
		// service callbacks, is not rejected.
		if (android.os.Build.VERSION.SDK_INT>9 ) {
			  StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			  StrictMode.setThreadPolicy(policy);  } 
		// The receiver is active before binding, but a network change only acts once upnpService
		// is set.
		registerBrocast();
	
		serviceConnection = null;
		serviceConnection = new DlnaServiceConnection();
		// Bound through the application context, so each unbind must also use
		// getApplicationContext(), as both unbind paths do.
		isBound = getApplicationContext().bindService(new Intent(this, UpnpService.class), serviceConnection,Context.BIND_AUTO_CREATE);
		InitView();
	}
	
	
	public void startDlnaService() { 
		startService(new Intent(this, DlnaService.class));
	
	}

	public void InitView(){
		picContentBtn = (Button)findViewById(R.id.start_pic_activity_btn);
		audioContentBtn = (Button)findViewById(R.id.start_audio_activity_btn);
		videoContentBtn = (Button)findViewById(R.id.start_video_activity_btn);
		
		picContentBtn.setOnClickListener(btnListener);
		audioContentBtn.setOnClickListener(btnListener);
		videoContentBtn.setOnClickListener(btnListener);	
		
	}
	
	/**
	 * 注册广播监听
	 */
	public void registerBrocast(){		
		
	    IntentFilter filter=new IntentFilter(); 
	    filter.addAction("com.Camera.action");	  
	    filter.addAction("com.network.change");	   
	    registerReceiver(mediaChangeReceiver, filter);		
	}
	
	public void unregisterBrocast(){			
		unregisterReceiver(mediaChangeReceiver);	
	}	
	
	private BroadcastReceiver mediaChangeReceiver=new BroadcastReceiver(){		
		@Override
		public void onReceive(Context context, Intent intent) {		
			if(intent.getAction().equals("com.Camera.action")){
				//重启DMS以刷新相册
				Utils.print("melvetra","收到新照片广播");
				// Before onServiceConnected has created the server, a camera broadcast does
				// nothing.
				if(mediaUtils!=null){
					mediaUtils.closeMediaServer();				
					mediaUtils.openMediaServer();
				}
			}else if(intent.getAction().equals("com.network.change")){
				//刷新DMS
				if(serviceConnection != null && upnpService != null){
					//刷新服务					
					Message message = new Message();
					message.what = 4018;
					handler.sendMessage(message);
				}
			}
		}
	};
	
	/**
	 * Service回调
	 */
	protected class DlnaServiceConnection implements ServiceConnection{
		/*
		*服务连接成功后回调
		*这里是DMS的创建以及设备搜索的开始
		*/
	     @Override    
		 public void onServiceConnected(ComponentName className, IBinder service) {
	         Utils.print("melvetra","绑定服务成功。。。");
	         // The binder returned by UpnpService must implement AndroidUpnpService, or this cast
	         // throws.
	         upnpService = (AndroidUpnpService) service;
	         AppState.upnpService = upnpService;
	         Utils.print("melvetra","upnpService = " + String.valueOf(upnpService));
	         //创建运行在android本地上的DMS(媒体服务器)，从而获取内容信息
	         try{			       
		         // Closing the previous server first keeps a rebind from leaving two servers open.
		         if(mediaUtils != null){
		        	 mediaUtils.closeMediaServer();		
		        	 mediaUtils = null;
		         }
		         // Serves on the device's local IP at port 8092; a failure here, including search
		         // start, is logged and shown in a toast.
		         mediaUtils = new MediaUtils(LocalActivity.this, upnpService,
		        		 "悦me-DMS", Utils.getLocalIpAddress(LocalActivity.this), 8092);		
				 mediaUtils.openMediaServer();	
				 Utils.print("melvetra","DMS创建成功！");
				 AppState.mediaUtils = mediaUtils;
				 registryListener = null;
		         // A new listener is made on each connect; the old one is removed by the 4018
		         // handler or onDestroy.
		         registryListener = new BrowseRegistryListener();
		         upnpService.getRegistry().addListener(registryListener);		//注册listener监听内容
				 // The search starts only after the listener is added, so the devices it finds
				 // reach remoteDeviceAdded.
				 upnpService.getControlPoint().search();							//开始搜索设备
	         }catch(Exception ex){
	        	 Utils.print("melvetra","DMS创建失败！");	        	
	        	 Toast.makeText(LocalActivity.this, "DMS创建失败", Toast.LENGTH_SHORT).show();
	         }
	     }  
		       
		/*
		 * 解除服务时回调
		 */
	     @Override    
		 public void onServiceDisconnected(ComponentName className) {    
	        // Only the service references are cleared; isBound, mediaUtils and the listener keep
	        // their values.
	        upnpService = null;    
	        AppState.upnpService = upnpService;
	        Utils.print("melvetra","服务已解除。。。");
	     }
	}
	
	/*
*	  RegistryListener
*	 用于发现upnp设备,即local或者remote的内容
*/
protected class BrowseRegistryListener extends DefaultRegistryListener{
	
	/*
	 * 发现新的远程设备时调用。
	 */
	@Override
	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
		super.remoteDeviceAdded(registry, device);
		// Model name, description and number become the DeviceItem's arguments; its toString is
		// what gets matched.
		String[] args = new String[]{device.getDetails().getModelDetails().getModelName(),device.getDetails().getModelDetails().getModelDescription(),device.getDetails().getModelDetails().getModelNumber()};
	 	// Only renderers whose item name is "MelvetraTV" are considered.
	 	if(device.getType().getType().equals("MediaRenderer"))	{			
			DeviceItem deviceItem = new DeviceItem(device,args);
			if(deviceItem.toString().equals("MelvetraTV")){
				Utils.print("melvetra", "dmr设备已发现。。。");
				Utils.print("melvetra", "NetAddressFindActivity.connectState = " + NetAddressFindActivity.connectState);
				// The restore path runs at most once: the flag is cleared afterwards even when
				// nothing matched.
				if(initBeginFalg && !NetAddressFindActivity.searchClick){					
					sp = getSharedPreferences("bindInfo", MODE_PRIVATE); 
					// The restore applies only when the Wi-Fi name saved with the binding equals
					// the current one; with nothing saved, the empty default is compared.
					if(sp.getString("wifi", "").equals(Utils.getWifiName(LocalActivity.this))){
						//当前wifi与上次连接的wifi相同
						String connectState = sp.getString("connectState", "-1");
						Utils.print("melvetra", "connectState = " + connectState);
						if(connectState.equals("1") || connectState.equals("2")){
							//检测到有窗口绑定过
							String name = sp.getString("name", "");
							String mac = sp.getString("mac", "");
							String ip = sp.getString("ip", "");
							Utils.print("melvetra", "name = " + name);
							Utils.print("melvetra", "mac = " + mac);
							Utils.print("melvetra", "ip = " + ip);
							// All three saved fields must be non-empty before any renderer is
							// compared.
							if(!name.equals("") && !mac.equals("") && !ip.equals("")){
								// Index 1 of the split UDN is taken as the renderer's MAC and
								// compared case-insensitively with the saved MAC.
								String [] deviceInfoStrings = Utils.strDeviceInfo(deviceItem.getUdn().toString());
								String dmrdeviceMac = Utils.changeToLower(deviceInfoStrings[1]);
								Utils.changeToLower(deviceInfoStrings[2]);
								if(dmrdeviceMac.equals(Utils.changeToLower(mac))){
									//检测到绑定的设备的mac与发现设备的mac相同
									Utils.print("melvetra", "发现有绑定记录的dmr");
									AppState.selectedDevice = deviceItem;
									// The saved IP goes into AppState.ip and the MAC, in lower case,
									// into AppState.mac; the else branch below later compares
									// AppState.mac against discovered MACs.
									AppState.ip = ip;
									NetAddressFindActivity.IP = ip;
									AppState.mac = Utils.changeToLower(mac);
									//恢复上次的绑定状态
									NetAddressFindActivity.connectState = connectState;
									// An existing address list is kept; one entry is built from
									// the saved profile only when none exists.
									if(NetAddressFindActivity.netAdressList == null){
										//netAdressList不为null即表示已绑定，这里用保存的绑定信息实例化
										Profile p = new Profile();	
										p.setName(name);
										p.setIp(ip);
										p.setMac(mac);
										NetAddressFindActivity.netAdressList = new ArrayList<FoundItem>();
										NetAddressFindActivity.netAdressList.add(new FoundItem(p, "1"));										
									}												
									// The bind button is changed through the handler as message
									// 4017.
									Message message = new Message();
									message.what = 4017;
									handler.sendMessage(message);												
								}
							}
						}
					}
					initBeginFalg = false;
				}else{
					// Later discoveries: while bound, a renderer whose MAC matches the stored one
					// replaces the selected device. Every MelvetraTV renderer is added to dmrList,
					// including duplicates on rediscovery.
					if(NetAddressFindActivity.connectState.equals("1") || NetAddressFindActivity.connectState.equals("2")){
						//当前窗口处于绑定目标设备的状态
						String [] deviceInfoStrings = Utils.strDeviceInfo(deviceItem.getUdn().toString());
						String dmrdeviceMac = Utils.changeToLower(deviceInfoStrings[1]);
						Utils.print("melvetra", "ContentConfigData.mac =" +  AppState.mac);
						Utils.print("melvetra", "dmrMac =" + dmrdeviceMac);
						if(AppState.mac.equals(Utils.changeToLower(dmrdeviceMac))){
							//检测到绑定的设备的mac与发现设备的mac相同
							Utils.print("melvetra", "重新搜索到dmr");
							AppState.selectedDevice = deviceItem;
						}
					}
					NetAddressFindActivity.dmrList.add(deviceItem);
				}				
			}								
		}		
	}
	
	/*
	 * 删除远程设备后回调。
	 */
	@Override
	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
		super.remoteDeviceRemoved(registry, device);
	}

	/*
	 * 添加本地device时回调
	 */
		@Override    
	  public void localDeviceAdded(Registry registry, LocalDevice device) {        
		  // For local devices the arguments are the friendly name, the display string and the type
		  // display string prefixed with "(REMOTE) ".
		  String[] args = new String[]{device.getDetails().getFriendlyName(),device.getDisplayString(),"(REMOTE) "+device.getType().getDisplayString()};        
		  if(device.getType().getType().equals("MediaServer")) {         
			  
			  DeviceItem tempDevice = new DeviceItem(device,args);          
			  // The browse starts at the root container of the local server's ContentDirectory,
			  // with no handler to report back to.
			  Service tempService = tempDevice.getDevice().findService(new UDAServiceType("ContentDirectory")); 
			  upnpService.getControlPoint().execute(new DMSContentBrowse(LocalActivity.this,tempService,Utils.createRootContainer(tempService),null, true));
		  }     
	  }  
		

	    @Override   
	    public void localDeviceRemoved(Registry registry, LocalDevice device) {      
	    	
	    }
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean isKeyDown = false;
	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
		// Worked example: exitTime 0, press at 10000 ms, difference over 2000, toast shown and
		// exitTime set to 10000; press at 11500, difference 1500, the app exits; a press at 12500
		// instead would show the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000){
		    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();											
		}else{
			Utils.reSet(this);
			LocalActivity.this.finish();
			//手动删除cache中的所有Image
			Utils.deleteAllImage();
			// System.exit ends the process right after finish() is requested, so the exit cleanup
			// is done by the calls above instead of through onDestroy.
			System.exit(0);
		}		
		// The back key is consumed on both presses; every other key goes to the default handling.
		isKeyDown =  true;
	}else{
		isKeyDown = super.onKeyDown(keyCode, event);
	}
return isKeyDown;	
}

	private View.OnClickListener btnListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
				int id = v.getId();
				if (id == R.id.start_pic_activity_btn) {
					intent.setClass(LocalActivity.this, LocalPicActivity.class);
					// The "postion" extra, 0, 1 or 2, is used by the started screen as an index
					// into AppState.contentItems.
					intent.putExtra("postion", 0);	
					startActivity(intent);
				} else if (id == R.id.start_audio_activity_btn) {			
					intent.setClass(LocalActivity.this, LocalAudioActivity.class);
					intent.putExtra("postion", 1);	
					startActivity(intent);
				} else if (id == R.id.start_video_activity_btn) {	
					intent.setClass(LocalActivity.this, LocalVideoActivity.class);
					intent.putExtra("postion", 2);	
					startActivity(intent);
				}
		}		
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBrocast();// 解绑广播
		// The listener, the local media server and the service binding go with this screen.
		if(upnpService != null){
			upnpService.getRegistry().removeListener(registryListener);
		}
		if(mediaUtils != null){
			mediaUtils.closeMediaServer();
		}
		if(isBound){
			isBound = false;
			getApplicationContext().unbindService(serviceConnection);
			upnpService = null;
			AppState.upnpService = upnpService;
		}
		// The shared lists are cleared rather than nulled, so other screens keep valid but empty
		// lists.
		if(NetAddressFindActivity.netAdressList != null){
			NetAddressFindActivity.netAdressList.clear();
		}
		if(NetAddressFindActivity.dmrList != null){
			NetAddressFindActivity.dmrList.clear();
		}
	}
    
}
