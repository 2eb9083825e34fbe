/*
 * One live-TV column, identified by an int id and a name, with a checked flag that starts false
 * and is its only mutable field.
 */
package com.melvetra.yuemeclient.model;

/**
 * 直播的一个栏目
 */
public class Option {
	private int id;
	private String name;
	private boolean checked = false;

	public Option(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
