/*
 * Runs the UPnP GetTransportInfo action and, once the renderer answers, posts the empty message
 * 4869 to the caller's Android Handler; a failure is only logged and sends nothing, so the Handler
 * hears only of answered requests.
 */
package com.melvetra.yuemeclient.dlna.dmc;

import android.os.Handler;

import com.melvetra.yuemeclient.util.Utils;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.jupnp.support.model.TransportInfo;

public class GetTransportInfoCallback extends GetTransportInfo {
	
	private Handler handler;

	public GetTransportInfoCallback(Service service,Handler handler) {
		super(service);
		this.handler=handler;
	}

	@Override
	public void received(ActionInvocation actionInvocation, TransportInfo transportInfo) {
		Utils.print("melvetra","GetTransportInfoCallback received");
		// Only the message code reaches the Handler; the transport state in transportInfo is not
		// forwarded.
		handler.sendEmptyMessage(4869);
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		Utils.print("melvetra","GetTransportInfoCallback failure");
	}

}
