package com.brabefen.mrstudio.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An event of the events tab: a banner image and the web page it opens.
 */
public class Activity2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String linkUrl;
	private String description;
	private String imageUrl;

	public Activity2(JSONObject jo) {
		title = jo.optString("title");
		linkUrl = jo.optString("linkUrl");
		description = jo.optString("description");
		imageUrl = jo.optString("imageUrl");
	}

	public String getTitle() {
		return title;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

}
