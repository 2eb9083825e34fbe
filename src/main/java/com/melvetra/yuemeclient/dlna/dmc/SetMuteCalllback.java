/*
 * Sends the RenderingControl SetMute action with the requested mute state and only logs the
 * result; nothing is sent to the Handler given to the constructor, so no caller is notified either
 * way.
 */
package com.melvetra.yuemeclient.dlna.dmc;

import android.os.Handler;
import android.util.Log;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.renderingcontrol.callback.SetMute;

public class SetMuteCalllback extends SetMute {

	public SetMuteCalllback(Service service, boolean desiredMute, Handler handler) {
		super(service, desiredMute);
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		Log.v("melvetra","SetMuteCalllback failure");
	}

	@Override
	public void success(ActionInvocation invocation) {
		super.success(invocation);
		Log.v("melvetra","SetMuteCalllback success");
	}

	
}
