/*
 * Immutable schedule entry, set once in the constructor. LiveChannelActivity branches on
 * playState: 0 and 2 open the play dialog, while 1 and 3 show a tip.
 */
package com.melvetra.yuemeclient.model;

/**
 * 频道节目单的一个节目：uuid节目id，playState播放状态（0回看 1无回看地址 2直播 3预告）
 */
public class Station {
	private String uuid;
	private String programName;
	private String startTime;
	private String endTime;
	private int playState;

	public Station(String uuid, String programName, String startTime, String endTime, int playState) {
		this.uuid = uuid;
		this.programName = programName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.playState = playState;
	}

	public String getUuid() {
		return uuid;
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

	public int getPlayState() {
		return playState;
	}
}
