package com.brabefen.mrstudio.model;

import org.json.JSONObject;

/**
 * One slide of a carousel. Type 0 opens value as a web page; any other type names a program id.
 */
public class Carousel {

	private String imageUrl;
	private String title;
	private int type;
	private String value;

	public Carousel(JSONObject jo) {
		imageUrl = jo.optString("imageUrl", null);
		title = jo.optString("title", null);
		type = jo.optInt("type");
		value = jo.optString("value", null);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

}
