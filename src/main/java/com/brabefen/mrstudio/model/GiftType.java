/*
 * Holds an id and name pair for a gift category, read from the "id" and "name" keys of a JSON
 * object with null as each default, or set later through setters.
 */
package com.brabefen.mrstudio.model;

import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;

/**
 * 类型
 *
 */
public class GiftType {
	
	private String id;
	private String name;
	
	public GiftType() {}
	
	public GiftType(JSONObject json) {
		id = JsonUtils.getString(json, "id", (String) null);
		name = JsonUtils.getString(json, "name", (String) null);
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
	@Override
	public String toString() {
		return "Types [id=" + id + ", name=" + name + "]";
	}

}
