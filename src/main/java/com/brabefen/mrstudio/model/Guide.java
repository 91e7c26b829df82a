/*
 * Stores a guide entry with an image URL and a link URL taken from a JSON object, and implements
 * Serializable with a fixed version id.
 */
package com.brabefen.mrstudio.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;

/**
 * 指引实体类
 */
public class Guide implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String imageUrl;
	private String linkUrl;

	public Guide() {
	}

	public Guide(JSONObject json) {
		// The id is read as an integer and turned into text. The default -1 becomes the string
		// "-1", and a numeric id such as 7 becomes "7".
		id = String.valueOf(JsonUtils.getInt(json, "id", -1));
		imageUrl = JsonUtils.getString(json, "imageUrl", (String) null);
		linkUrl = JsonUtils.getString(json, "linkUrl", (String) null);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	@Override
	public String toString() {
		return "Guide [id=" + id + "+imageUrl=" + imageUrl + ", linkUrl=" + linkUrl + "]";
	}

}
