/*
 * Wraps the program list from getPrograms or search; ApiClient always passes a non-null list.
 */
package com.melvetra.yuemeclient.api;

import java.util.ArrayList;

/**
 * 节目列表（分类下的节目、搜索结果）
 */
public class Playback {
	private ArrayList<Product> programList;

	public Playback(ArrayList<Product> programList) {
		this.programList = programList;
	}

	public ArrayList<Product> getProgramList() {
		return programList;
	}
}
