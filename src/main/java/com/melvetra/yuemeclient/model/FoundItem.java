/*
 * Pairs a bound set-top box's Profile with its connection state string, both fixed at
 * construction.
 */
package com.melvetra.yuemeclient.model;

import com.melvetra.yuemeclient.api.Profile;

/**
 * 已绑定的机顶盒及其连接状态（与NetAddressFindActivity.connectState取值相同）
 */
public class FoundItem {
	private Profile profile;
	private String state;

	public FoundItem(Profile profile, String state) {
		this.profile = profile;
		this.state = state;
	}

	public Profile getProfile() {
		return profile;
	}
}
