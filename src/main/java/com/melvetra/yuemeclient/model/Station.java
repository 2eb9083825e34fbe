package com.melvetra.yuemeclient.model;

/**
 * 频道节目单的一个节目：uuid节目id，serial节目名，firmware开始时间，region结束时间，
 * volume播放状态（0回看 1无回看地址 2直播 3预告）
 */
public class Station {
	private String uuid;
	private String serial;
	private String firmware;
	private String region;
	private int volume;

	public Station(String uuid, String serial, String firmware, String region, int volume) {
		this.uuid = uuid;
		this.serial = serial;
		this.firmware = firmware;
		this.region = region;
		this.volume = volume;
	}

	public String getUuid() {
		return uuid;
	}

	public String getSerial() {
		return serial;
	}

	public String getFirmware() {
		return firmware;
	}

	public String getRegion() {
		return region;
	}

	public int getVolume() {
		return volume;
	}
}
