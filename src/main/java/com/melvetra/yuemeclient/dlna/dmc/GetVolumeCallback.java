/*
 * Asks a renderer's RenderingControl service for its current volume and forwards the value to a
 * Handler as message 4873, together with the caller's setVolumeFlag passed through unchanged; a
 * failure sends nothing and logs nothing.
 */
package com.melvetra.yuemeclient.dlna.dmc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.renderingcontrol.callback.GetVolume;

public class GetVolumeCallback extends GetVolume {

	/**
	 * Caller-chosen integer that is put back into the message bundle under "setVolume" and is not
	 * otherwise read here.
	 */
	private int setVolumeFlag=0;
	private Handler handler;
	
	public GetVolumeCallback(Activity activity, Handler handler, int setVolumeFlag, Service service, int i) {
		super(service);
		this.handler=handler;
		this.setVolumeFlag=setVolumeFlag;
	}

	@Override
	public void received(ActionInvocation invocation, int currentVolume) {
		Log.v("melvetra","GetVolumeCallback received: "+currentVolume);
		Message msg = new Message();
        msg.what = 4873;
        Bundle data = new Bundle();
        // The int volume is stored as a long under "getCurrentVolume", so the receiver must read
        // it with getLong; a volume of 35 arrives as 35L.
        data.putLong("getCurrentVolume", currentVolume);
        data.putInt("setVolume", setVolumeFlag);
        msg.setData(data);
        handler.sendMessage(msg);
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		
	}

}
