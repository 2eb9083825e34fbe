/*
 * Sends the AVTransport Pause action and, on success, broadcasts the Intent action
 * "com.dmr.playState" with extra playState set to "pause" from the supplied Activity; a failed
 * pause broadcasts nothing, so no state change is announced.
 */
package com.melvetra.yuemeclient.dlna.dmc;

import android.app.Activity;
import android.content.Intent;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.avtransport.callback.Pause;

public class PauseCallback extends Pause {

	private Activity activity;

	public PauseCallback(Service service,Activity activity) {
		super(service);
		this.activity=activity;
	}

	@Override
	public void success(ActionInvocation invocation) {
		super.success(invocation);
		Intent intent=new Intent("com.dmr.playState");
		intent.putExtra("playState", "pause");
		activity.sendBroadcast(intent);
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		
	}

}
