/*
 * Sets the media URI and its metadata string on a renderer through the AVTransport
 * SetAVTransportURI action; on success it posts empty message 4864 to the Handler, while a failure
 * is only logged, so the Handler is told only when the renderer accepted the URI.
 */
package com.melvetra.yuemeclient.dlna.dmc;

import android.os.Handler;

import com.melvetra.yuemeclient.util.Utils;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;

public class SetAVTransportURIActionCallback extends SetAVTransportURI {
	
	private Handler handler;

	public SetAVTransportURIActionCallback(Service service, String currentURI,
			String currentURIMetaData,Handler handler,int msgCode) {
		super(service, currentURI, currentURIMetaData);
		// The metadata is logged when the callback is built, before the action is executed.
		Utils.print("melvetra","metaData = "+currentURIMetaData);
		this.handler=handler;
	}

	@Override
	public void success(ActionInvocation success) {
		super.success(success);
		Utils.print("melvetra","SetAVTransportURIActionCallback success");
		handler.sendEmptyMessage(4864);
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		Utils.print("melvetra","SetAVTransportURIActionCallback failure");
	}

}
