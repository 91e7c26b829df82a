/*
 * Represents one gift entry built from a JSON object. It carries a selection flag that is not read
 * from JSON and starts false, so callers can toggle it.
 */
package com.brabefen.mrstudio.model;

import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;

/**
 * 礼品
 */
public class Gift {

	private String id;
	private String name;
	/**
	 * Filled from the "minUserLevel" key, with 0 passed as the default.
	 */
	private int minLevel;
	/**
	 * The price is kept as text, read from the "price" key with "0" as the default, so no numeric
	 * conversion or range check happens here.
	 */
	private String goldPrice;
	private String imageUrl;
	private String animationUrl;
	private boolean selected;

	/**
	 * The empty constructor leaves every field at its Java default: null strings, level 0 and
	 * selected false.
	 */
	public Gift() {
	}

	/**
	 * Some JSON key names differ from the field names: "minUserLevel" feeds minLevel and "price"
	 * feeds goldPrice.
	 */
	public Gift(JSONObject json) {
		id = JsonUtils.getString(json, "id", (String) null);
		name = JsonUtils.getString(json, "name", (String) null);
		minLevel = JsonUtils.getInt(json, "minUserLevel", 0);
		goldPrice = JsonUtils.getString(json, "price", "0");
		imageUrl = JsonUtils.getString(json, "imageUrl", (String) null);
		animationUrl = JsonUtils.getString(json, "animationUrl", (String) null);
		selected = false;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMinLevel() {
		return minLevel;
	}

	public void setMinLevel(int minLevel) {
		this.minLevel = minLevel;
	}

	public String getGoldPrice() {
		return goldPrice;
	}

	public void setGoldPrice(String goldPrice) {
		this.goldPrice = goldPrice;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAnimationUrl() {
		return animationUrl;
	}

	public void setAnimationUrl(String animationUrl) {
		this.animationUrl = animationUrl;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return "Gift [id=" + id + ", name=" + name + ", minLevel=" + minLevel + ", goldPrice=" + goldPrice
				+ ", imageUrl=" + imageUrl + ", animationUrl=" + animationUrl + ", isSelected=" + selected + "]";
	}

}
