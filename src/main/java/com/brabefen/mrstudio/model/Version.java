package com.brabefen.mrstudio.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A newer app version: where to download it, and whether the update is forced (force == 1).
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;

	private String downloadUrl;
	private int force;

	public Version(JSONObject jo) {
		downloadUrl = jo.optString("downloadUrl");
		force = jo.optInt("force");
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getForce() {
		return force;
	}

}
