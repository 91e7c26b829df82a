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

	/**
	 * What the record was for (BillAdapter's row text). The keys read here are guesses.
	 */
	public String getRemark() {
		return json.optString("remark");
	}

	public String getCreateTime() {
		return json.optString("createTime");
	}

	public String getAmount() {
		return json.optString("amount");
	}

}
