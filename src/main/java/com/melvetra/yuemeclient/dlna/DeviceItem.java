/*
 * Wraps a UPnP Device with display labels. toString returns the first label, so at least one label
 * must be passed or it throws ArrayIndexOutOfBoundsException.
 */
package com.melvetra.yuemeclient.dlna;

import org.jupnp.model.meta.Device;
import org.jupnp.model.types.UDN;

/**
 * 列表中的一个UPnP设备，显示为第一个标签
 */
public class DeviceItem {
	private Device device;
	private String[] label;

	public DeviceItem(Device device, String... label) {
		this.device = device;
		this.label = label;
	}

	public Device getDevice() {
		return device;
	}

	public UDN getUdn() {
		return device.getIdentity().getUdn();
	}

	@Override
	public String toString() {
		return label[0];
	}
}
