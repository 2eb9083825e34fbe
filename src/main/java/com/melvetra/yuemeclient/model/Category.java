/*
 * One row of the on-demand home page: a category's name and id plus its programs, held in a list
 * created empty with the object so it is never null.
 */
package com.melvetra.yuemeclient.model;

import com.melvetra.yuemeclient.api.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * 点播首页的一行：分类名、分类id和它的节目
 */
public class Category {
	private String name;
	private String categoryid;
	private List<Product> programList = new ArrayList<Product>();

	public void setName(String name) {
		this.name = name;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the id stored by setCategoryid.
	 */
	public String getCode() {
		return categoryid;
	}

	public List<Product> getProgramList() {
		return programList;
	}

	/**
	 * Returns the same list instance as getProgramList, so a change made through either one shows
	 * in both.
	 */
	public List<Product> getItems() {
		return programList;
	}
}
