/*
 * One home-page category from getPositions, with its name, id, sequence and products. sequence is
 * 0 when the reply omits it. The list keeps server order, and nothing here sorts by sequence.
 */
package com.melvetra.yuemeclient.api;

import java.util.ArrayList;

/**
 * 点播首页的一个分类和它的节目
 */
public class Section {
	private String name;
	private String categoryid;
	private int sequence;
	private ArrayList<Product> positionlist;

	public Section(String name, String categoryid, int sequence, ArrayList<Product> positionlist) {
		this.name = name;
		this.categoryid = categoryid;
		this.sequence = sequence;
		this.positionlist = positionlist;
	}

	public String getName() {
		return name;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public int getSequence() {
		return sequence;
	}

	public ArrayList<Product> getPositionlist() {
		return positionlist;
	}
}
