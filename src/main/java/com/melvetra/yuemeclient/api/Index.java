/*
 * Holds the VOD home reply from getPositions: the result code (-1 when absent), the carousel
 * products and the category sections. Both lists are empty rather than null when the reply lacked
 * them.
 */
package com.melvetra.yuemeclient.api;

import java.util.ArrayList;

/**
 * 点播首页接口的返回：轮播的节目和各个分类
 */
public class Index {
	private int result;
	private ArrayList<Product> positionlist;
	private ArrayList<Section> categorylist;

	public Index(int result, ArrayList<Product> positionlist, ArrayList<Section> categorylist) {
		this.result = result;
		this.positionlist = positionlist;
		this.categorylist = categorylist;
	}

	public int getResult() {
		return result;
	}

	public ArrayList<Product> getPositionlist() {
		return positionlist;
	}

	public ArrayList<Section> getCategorylist() {
		return categorylist;
	}
}
