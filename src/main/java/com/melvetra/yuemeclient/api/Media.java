/*
 * Exposes a category name and id through getters only; nothing in this class assigns them.
 */
package com.melvetra.yuemeclient.api;

/**
 * 分类接口返回的一个分类
 */
public class Media {
	private String name;
	private String categoryid;

	public String getName() {
		return name;
	}

	public String getCategoryid() {
		return categoryid;
	}
}
