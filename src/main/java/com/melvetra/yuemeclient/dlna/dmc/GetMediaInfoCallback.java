/*
 * Handles the reply to a UPnP AVTransport GetMediaInfo action on the given service by logging
 * only: received, failure and success each write one line under the "melvetra" tag, and the
 * returned media details go nowhere else.
 */
package com.melvetra.yuemeclient.dlna.dmc;

import com.melvetra.yuemeclient.util.Utils;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.avtransport.callback.GetMediaInfo;
import org.jupnp.support.model.MediaInfo;

public class GetMediaInfoCallback extends GetMediaInfo{
	
	private String TAG="GetMediaInfoCallback";

	public GetMediaInfoCallback(Service service) {
		super(service);
	}

	@Override
	public void received(ActionInvocation actionInvocation, MediaInfo mediaInfo) {
		Utils.print("melvetra","GetMediaInfoCallback received");
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		Utils.print("melvetra","GetMediaInfoCallback failure");
	}

	@Override
	public void success(ActionInvocation invocation) {
		// The base success reads the action output into a MediaInfo and calls received, so the
		// "received" log line is written before the "success" one.
		super.success(invocation);
		Utils.print("melvetra","GetMediaInfoCallback success");
	}
	
}
