/*
 * Holds a host's stream push details (RTMP address, live code and channel id) read from a JSON
 * object. It is attached to a Host through setLive.
 */
package com.brabefen.mrstudio.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;

public class HostLive implements Serializable {

	private static final long serialVersionUID = 1L;
	private String rtmpAddress;
	private String liveCode;
	private String channelId;

	public HostLive(JSONObject json) {
		rtmpAddress = JsonUtils.getString(json, "rtmpAddress", (String) null);
		// Two keys are accepted for the push address. "rtmpAddress" is read first and "rtmpPush"
		// only when that yields null, so a response carrying both uses rtmpAddress.
		if (rtmpAddress == null) {
			rtmpAddress = JsonUtils.getString(json, "rtmpPush", (String) null);
		}
		liveCode = JsonUtils.getString(json, "liveCode", (String) null);
		channelId = JsonUtils.getString(json, "channelId", (String) null);
	}

	public String getRtmpAddress() {
		return rtmpAddress;
	}

	public void setRtmpAddress(String rtmpAddress) {
		this.rtmpAddress = rtmpAddress;
	}

	public String getLiveCode() {
		return liveCode;
	}

	public void setLiveCode(String liveCode) {
		this.liveCode = liveCode;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	@Override
	public String toString() {
		return "HostLive [rtmp=" + rtmpAddress + ", code=" + liveCode + ", channelId=" + channelId + "]";
	}

}
