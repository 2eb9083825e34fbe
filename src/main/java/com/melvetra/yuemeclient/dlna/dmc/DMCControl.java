/*
 * Drives a media renderer from the phone through its AVTransport and ConnectionManager services,
 * which the constructor finds once. getProtocolInfos starts playback: it asks which formats the
 * renderer accepts and, on a match, sets the current URI and metadata. The resulting 4864 message
 * then triggers play. Other calls send one action each and only log failures, and position replies
 * are broadcast as com.updateTime.play. uriString and metaData are read at match time, so
 * setCurrentPlayPath must come before getProtocolInfos.
 */
package com.melvetra.yuemeclient.dlna.dmc;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melvetra.yuemeclient.dlna.DeviceItem;
import com.melvetra.yuemeclient.util.Utils;

import org.teleal.cling.android.AndroidUpnpService;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.avtransport.callback.Seek;
import org.jupnp.support.avtransport.callback.Stop;
import org.jupnp.support.connectionmanager.callback.GetProtocolInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.ProtocolInfos;
import org.jupnp.util.MimeType;

/**
 * 控制DMR播放：设置URI、播放、暂停、停止、定位和获取播放进度
 */
public class DMCControl {

	private Activity activity;
	private int mediaType;
	private AndroidUpnpService upnpService;
	private String uriString;
	private String metaData;
	private Service avTransportService;
	private Service connectionManagerService;

	/**
	 * Bound to the Looper of the thread that constructs this object. UPnP callbacks send messages
	 * here to reach play and the toast on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 4864 is the code handed, together with this handler, to
			// SetAVTransportURIActionCallback below.
			case 4864: // URI设置成功，开始播放
				play();
				break;
			case 4865: // DMR不支持该格式
				Toast.makeText(activity, "机顶盒不支持该媒体格式", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public DMCControl(Activity activity, int mediaType, DeviceItem dmrDeviceItem, AndroidUpnpService upnpService,
			String uriString, String metaData) {
		this.activity = activity;
		this.mediaType = mediaType;
		this.upnpService = upnpService;
		this.uriString = uriString;
		this.metaData = metaData;
		// findService returns null when the renderer lacks a service of that type.
		avTransportService = dmrDeviceItem.getDevice().findService(new UDAServiceType("AVTransport"));
		connectionManagerService = dmrDeviceItem.getDevice().findService(new UDAServiceType("ConnectionManager"));
	}

	/**
	 * Changes only what the next getProtocolInfos match sends; it starts nothing by itself.
	 */
	public void setCurrentPlayPath(String uriString, String metaData) {
		this.uriString = uriString;
		this.metaData = metaData;
	}

	/**
	 * 查询DMR可接收的格式，支持时设置URI并播放
	 */
	public void getProtocolInfos(final String mimeType) {
		upnpService.getControlPoint().execute(new GetProtocolInfo(connectionManagerService) {
			@Override
			public void received(ActionInvocation actionInvocation, ProtocolInfos sinkProtocolInfos,
					ProtocolInfos sourceProtocolInfos) {
				for (ProtocolInfo info : sinkProtocolInfos) {
					if (info.getContentFormatMimeType().isCompatible(MimeType.valueOf(mimeType))) {
						upnpService.getControlPoint().execute(new SetAVTransportURIActionCallback(
								avTransportService, uriString, metaData, handler, 4864));
						// Returning here keeps the unsupported message from also being sent.
						return;
					}
				}
				Utils.print("melvetra", "DMR不支持 " + mimeType + "，mediaType = " + mediaType);
				// An empty sink list also ends here, so a renderer that lists no formats is
				// treated as unsupported.
				handler.sendEmptyMessage(4865);
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				// On failure nothing is sent to the handler, so neither playback nor the toast
				// follows.
				Utils.print("melvetra", "GetProtocolInfo failure");
			}
		});
	}

	/**
	 * Can be called directly or on message 4864; it does not check that a URI was set.
	 */
	public void play() {
		upnpService.getControlPoint().execute(new PlayCallback(avTransportService, handler, activity));
	}

	public void pause() {
		upnpService.getControlPoint().execute(new PauseCallback(avTransportService, activity));
	}

	public void stop() {
		upnpService.getControlPoint().execute(new Stop(avTransportService) {
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				Utils.print("melvetra", "Stop failure");
			}
		});
	}

	/**
	 * 定位到"HH:MM:SS"
	 */
	public void seekBarPosition(String target) {
		// target is passed unchanged to Seek, which uses relative-time mode, so it must be a time
		// string such as 00:01:30.
		upnpService.getControlPoint().execute(new Seek(avTransportService, target) {
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				Utils.print("melvetra", "Seek failure");
			}
		});
	}

	/**
	 * 获取播放进度，以com.updateTime.play广播TrackDuration和RelTime
	 */
	public void getPositionInfo() {
		upnpService.getControlPoint().execute(new GetPositionInfo(avTransportService) {
			@Override
			public void received(ActionInvocation invocation, PositionInfo positionInfo) {
				// Both extras are the renderer's time strings, such as 00:03:20, not numbers of
				// seconds.
				Intent intent = new Intent("com.updateTime.play");
				intent.putExtra("TrackDuration", positionInfo.getTrackDuration());
				intent.putExtra("RelTime", positionInfo.getRelTime());
				// received runs on a UPnP thread; sendBroadcast can be called from any thread, so
				// no handler hop is needed.
				activity.sendBroadcast(intent);
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				Utils.print("melvetra", "GetPositionInfo failure");
			}
		});
	}
}
