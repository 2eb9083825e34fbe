/*
 * Immutable value for one live channel and the program now airing on it. The constructor fills
 * every field, and the getters only read them back.
 */
package com.melvetra.yuemeclient.model;

/**
 * 直播的一个频道和它正在播的节目，时间格式yyyy-MM-dd HH:mm:ss，progress 0-100
 */
public class Endpoint {
	private String uuid;
	private String name;
	private String programName;
	private String startTime;
	private String endTime;
	private int progress;
	private String logoUrl;

	public Endpoint(String uuid, String name, String programName, String startTime, String endTime, int progress, String logoUrl) {
		this.uuid = uuid;
		this.name = name;
		this.programName = programName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.progress = progress;
		this.logoUrl = logoUrl;
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	/**
	 * Same field as getName; both return the channel name.
	 */
	public String getChannelName() {
		return name;
	}

	public String getProgramName() {
		return programName;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getProgress() {
		return progress;
	}

	public String getLogoUrl() {
		return logoUrl;
	}
}
