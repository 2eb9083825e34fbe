/*
 * Sends the AVTransport Play action and reports the outcome: on success it posts empty message
 * 4880 to the Handler and broadcasts playState "play" under "com.dmr.playState"; on failure it
 * skips the Handler and broadcasts playState "pause".
 */
package com.melvetra.yuemeclient.dlna.dmc;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.melvetra.yuemeclient.util.Utils;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.avtransport.callback.Play;

public class PlayCallback extends Play {
	
	private Handler handler;
	private Activity activity;

	public PlayCallback(Service service,Handler handler,Activity activity) {
		super(service);
		this.handler=handler;
		this.activity=activity;
	}

	@Override
	public void success(ActionInvocation invocation) {
		super.success(invocation);
		Utils.print("melvetra","PlayCallback success");
		handler.sendEmptyMessage(4880);
		Intent intent=new Intent("com.dmr.playState");
		intent.putExtra("playState", "play");
		activity.sendBroadcast(intent);
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		// A failed play is announced as "pause", the same value a successful PauseCallback
		// broadcasts, so listeners cannot tell the two apart.
		Utils.print("melvetra","PlayCallback failure");
		Intent intent=new Intent("com.dmr.playState");
		intent.putExtra("playState", "pause");
		activity.sendBroadcast(intent);
	}

	@Override
	public void run() {
		// Delegates to the base run, which executes the action and then calls success or failure.
		super.run();
	}

}
