/*
 * Sends the RenderingControl SetVolume action with desiredVolume and logs success or failure under
 * the "melvetra" tag; nothing is reported back, so the resulting level has to be read with a
 * separate GetVolumeCallback.
 */
package com.melvetra.yuemeclient.dlna.dmc;

import android.util.Log;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.renderingcontrol.callback.SetVolume;

public class SetVolumeCallback extends SetVolume {
	
	public SetVolumeCallback(Service service, long desiredVolume) {
		super(service, desiredVolume);
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		Log.v("melvetra","SetVolumeCallback failure");
	}

	@Override
	public void success(ActionInvocation invocation) {
		super.success(invocation);
		Log.v("melvetra","SetVolumeCallback success");
	}

}
