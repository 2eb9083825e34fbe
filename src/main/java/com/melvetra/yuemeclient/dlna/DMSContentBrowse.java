/*
 * Browses the direct children of one container on a media server and stores the result in
 * AppState, replacing the previous list. A root browse keeps only containers, in contentItems. Any
 * other browse keeps only items and files them by container id into audioItems or videoItems, or
 * pictureItems for any other id. If a handler was given, it then gets message 1003.
 */
package com.melvetra.yuemeclient.dlna;

import android.app.Activity;
import android.os.Handler;

import com.melvetra.yuemeclient.config.AppState;
import com.melvetra.yuemeclient.dlna.dms.MediaUtils;
import com.melvetra.yuemeclient.util.Utils;

import java.util.ArrayList;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * 浏览DMS：根目录的三个容器存入AppState.contentItems(图片0，音频1，视频2)，
 * 容器中的条目存入对应的列表后通知handler(1003)
 */
public class DMSContentBrowse extends Browse {

	private Service service;
	private Container container;
	private Handler handler;
	private boolean isRoot;

	public DMSContentBrowse(Activity activity, Service service, Container container, Handler handler, boolean isRoot) {
		// container must be non-null, since its id is read here for the Browse request.
		super(service, container.getId(), BrowseFlag.DIRECT_CHILDREN);
		this.service = service;
		this.container = container;
		this.handler = handler;
		this.isRoot = isRoot;
	}

	@Override
	public void received(ActionInvocation actionInvocation, DIDLContent didl) {
		ArrayList<ContentItem> list = new ArrayList<ContentItem>();
		// A root browse ignores items and a child browse ignores containers, so folders nested
		// inside a media container are not listed.
		if (isRoot) {
			for (Container c : didl.getContainers()) {
				list.add(new ContentItem(c, service));
			}
			AppState.contentItems = list;
		} else {
			for (Item item : didl.getItems()) {
				list.add(new ContentItem(item, service));
			}
			// The ids compared are this app's own DMS ids, so containers from a server using
			// different ids all end up in pictureItems.
			if (MediaUtils.AUDIO_ID.equals(container.getId())) {
				AppState.audioItems = list;
			} else if (MediaUtils.VIDEO_ID.equals(container.getId())) {
				AppState.videoItems = list;
			} else {
				AppState.pictureItems = list;
			}
		}
		Utils.print("melvetra", "DMS浏览成功：" + container.getTitle() + " " + list.size());
		if (handler != null) {
			handler.sendEmptyMessage(1003);
		}
	}

	@Override
	public void updateStatus(Status status) {
	}

	/**
	 * Failures are only logged: AppState keeps its old list and no 1003 message is sent.
	 */
	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		Utils.print("melvetra", "DMS浏览失败：" + defaultMsg);
	}
}
