package com.melvetra.yuemeclient.api;

import java.util.ArrayList;

/**
 * 一个点播节目：name是节目的key，sku是标题，rating 0单集 1剧集
 */
public class Product {
	private String name;
	private String sku;
	private String imageUrl;
	private int rating;
	private String description;
	private ArrayList<Product> episodes;

	public Product(String name, String sku, String imageUrl, int rating, String description, ArrayList<Product> episodes) {
		this.name = name;
		this.sku = sku;
		this.imageUrl = imageUrl;
		this.rating = rating;
		this.description = description;
		this.episodes = episodes;
	}

	public String getName() {
		return name;
	}

	public String getSku() {
		return sku;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getRating() {
		return rating;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<Product> getEpisodes() {
		return episodes;
	}
}
