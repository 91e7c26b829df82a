/*
 * Holds a host id and two tokens, built either from a JSON object or from an id and host token
 * pair. It is Serializable, so it can be serialized together with the Host it is attached to.
 */
package com.brabefen.mrstudio.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;

public class HostConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	private String hostId;
	private String hostToken;
	private String epgToken;

	/**
	 * Each of the three keys is read with null as its default, so any token may be null
	 * independently.
	 */
	public HostConfig(JSONObject json) {
		hostId = JsonUtils.getString(json, "hostId", (String) null);
		hostToken = JsonUtils.getString(json, "hostToken", (String) null);
		epgToken = JsonUtils.getString(json, "epgToken", (String) null);
	}

	/**
	 * This constructor does not set epgToken, so it stays null until setEpgToken is called.
	 */
	public HostConfig(String hostId, String hostToken) {
		this.hostId = hostId;
		this.hostToken = hostToken;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getHostToken() {
		return hostToken;
	}

	public void setHostToken(String hostToken) {
		this.hostToken = hostToken;
	}

	public String getEpgToken() {
		return epgToken;
	}

	public void setEpgToken(String epgToken) {
		this.epgToken = epgToken;
	}

	@Override
	public String toString() {
		return "HostConfig [hostId=" + hostId + ", videoId=" + "" + ", bossToken=" + hostToken + ", epgToken="
				+ epgToken + "]";
	}

}
