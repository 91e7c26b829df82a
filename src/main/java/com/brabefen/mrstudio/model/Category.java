package com.brabefen.mrstudio.model;

import org.json.JSONObject;

/**
 * A region used as a feed category; read with the same keys as City.
 */
public class Category {

	private String id;

	public Category(JSONObject jo) {
		id = jo.optString("regionId", jo.optString("id"));
	}

	public String getId() {
		return id;
	}

}
