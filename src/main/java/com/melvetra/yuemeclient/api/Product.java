/*
 * Holds one VOD program as parsed by ApiClient.product: id, title, poster URL, series flag,
 * description and episodes. Episodes are Products too, so a series can nest its episodes one or
 * more levels deep. The list is empty rather than null when the reply had none, and string fields
 * are empty strings when absent.
 */
package com.melvetra.yuemeclient.api;

import java.util.ArrayList;

/**
 * 一个点播节目：programId节目id，programName标题，seriesFlag 0单集 1剧集
 */
public class Product {
	private String programId;
	private String programName;
	private String imageUrl;
	private int seriesFlag;
	private String description;
	private ArrayList<Product> episodes;

	public Product(String programId, String programName, String imageUrl, int seriesFlag, String description, ArrayList<Product> episodes) {
		this.programId = programId;
		this.programName = programName;
		this.imageUrl = imageUrl;
		this.seriesFlag = seriesFlag;
		this.description = description;
		this.episodes = episodes;
	}

	public String getProgramId() {
		return programId;
	}

	public String getProgramName() {
		return programName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getSeriesFlag() {
		return seriesFlag;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<Product> getEpisodes() {
		return episodes;
	}
}
