/*
 * Pairs a Container or an Item from a DIDL listing with the ContentDirectory Service it came from.
 * Exactly one of container and item is set, depending on which constructor is used. toString shows
 * the item's title when there is one, otherwise the container's.
 */
package com.melvetra.yuemeclient.dlna;

import org.jupnp.model.meta.Service;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * DMS中的一个内容：容器或条目，连同提供它的ContentDirectory服务
 */
public class ContentItem {
	private Container container;
	private Item item;
	private Service service;

	public ContentItem(Container container, Service service) {
		this.container = container;
		this.service = service;
	}

	public ContentItem(Item item, Service service) {
		this.item = item;
		this.service = service;
	}

	public Container getContainer() {
		return container;
	}

	public Item getItem() {
		return item;
	}

	public Service getService() {
		return service;
	}

	@Override
	public String toString() {
		return item != null ? item.getTitle() : container.getTitle();
	}
}
