/*
 * Mutable holder for a bound set-top box. mac can be set but has no getter, so it is write-only
 * here.
 */
package com.melvetra.yuemeclient.api;

/**
 * 绑定过的机顶盒：名称、IP和MAC
 */
public class Profile {
	private String name;
	private String ip;
	private String mac;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
