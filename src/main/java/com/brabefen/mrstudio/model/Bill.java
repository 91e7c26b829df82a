package com.brabefen.mrstudio.model;

import org.json.JSONObject;

/**
 * One account record of the user's bill list, kept as the server sent it.
 */
public class Bill {

	private JSONObject json;

	public Bill(JSONObject json) {
		this.json = json;
	}

}
