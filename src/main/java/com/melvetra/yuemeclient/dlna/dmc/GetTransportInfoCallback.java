package com.melvetra.yuemeclient.dlna.dmc;

import android.os.Handler;

import com.melvetra.yuemeclient.util.Utils;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.model.TransportInfo;

/**
 * Reports a completed GetTransportInfo query to the UI thread through the handler given at
 * construction.
 */
public class GetTransportInfoCallback extends GetTransportInfo {
	
	private Handler handler;

	public GetTransportInfoCallback(Service service,Handler handler) {
		super(service);
		this.handler=handler;
	}

	@Override
	public void received(ActionInvocation actionInvocation, TransportInfo transportInfo) {
		Utils.print("melvetra","GetTransportInfoCallback received");
		// Only the arrival is signalled: the message carries no TransportInfo, so receivers must
		// not expect a state in it.
		handler.sendEmptyMessage(4869);
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		Utils.print("melvetra","GetTransportInfoCallback failure");
	}

}
