/*
 * A region the user picks, read from JSON where regionId and regionName take precedence and id and
 * name are only fallbacks when those keys are missing; it implements Serializable so it can be
 * serialized.
 */
package com.brabefen.mrstudio.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A region the user can pick; its id is the user's regionId.
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public City() {
	}

	public City(JSONObject jo) {
		id = jo.optString("regionId", jo.optString("id"));
		name = jo.optString("regionName", jo.optString("name"));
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

}
