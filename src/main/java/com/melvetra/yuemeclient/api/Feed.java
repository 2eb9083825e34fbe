/*
 * Holds a channel list reply: the server's code, the channels with what each is playing, and a
 * timestamp that is 0 when the reply had none.
 */
package com.melvetra.yuemeclient.api;

import com.melvetra.yuemeclient.model.Endpoint;

import java.util.List;

/**
 * 频道列表接口的返回，timestamp是服务器的当前时间
 */
public class Feed {
	private int code;
	private List<Endpoint> endpoints;
	private long timestamp;

	public Feed(int code, List<Endpoint> endpoints, long timestamp) {
		this.code = code;
		this.endpoints = endpoints;
		this.timestamp = timestamp;
	}

	public int getCode() {
		return code;
	}

	public List<Endpoint> getEndpoints() {
		return endpoints;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
