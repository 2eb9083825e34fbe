package com.melvetra.yuemeclient.api;

/**
 * 绑定过的机顶盒：sound为名称，color为IP，icon为MAC
 */
public class Profile {
	private String sound;
	private String color;
	private String icon;

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
