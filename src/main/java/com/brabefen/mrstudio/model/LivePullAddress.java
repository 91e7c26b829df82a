/*
 * Holds the playback side of a live channel: its on/off status and up to three RTMP play addresses
 * (default, SD and HD) read from a JSON object.
 */
package com.brabefen.mrstudio.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;

public class LivePullAddress implements Serializable {

	/** 直播状态 **/
	public static final int STATUS_OFFLINE = 0;
	public static final int STATUS_ONLINE = 1;

	private static final long serialVersionUID = 1L;
	private int channelStatus;
	private String rtmpPlay;
	private String rtmpSD;
	private String rtmpHD;

	public LivePullAddress(JSONObject json) {
		// STATUS_OFFLINE is passed as the default for channelStatus.
		channelStatus = JsonUtils.getInt(json, "channelStatus", STATUS_OFFLINE);
		// Each address may be null independently. The SD and HD fields come from the "rtmpSDPlay"
		// and "rtmpHDPlay" keys.
		rtmpPlay = JsonUtils.getString(json, "rtmpPlay", (String) null);
		rtmpSD = JsonUtils.getString(json, "rtmpSDPlay", (String) null);
		rtmpHD = JsonUtils.getString(json, "rtmpHDPlay", (String) null);
	}

	public int getChannelStatus() {
		return channelStatus;
	}

	public void setChannelStatus(int channelStatus) {
		this.channelStatus = channelStatus;
	}

	public String getRtmpPlay() {
		return rtmpPlay;
	}

	public void setRtmpPlay(String rtmpPlay) {
		this.rtmpPlay = rtmpPlay;
	}

	public String getRtmpSD() {
		return rtmpSD;
	}

	public void setRtmpSD(String rtmpSD) {
		this.rtmpSD = rtmpSD;
	}

	public String getRtmpHD() {
		return rtmpHD;
	}

	public void setRtmpHD(String rtmpHD) {
		this.rtmpHD = rtmpHD;
	}

	@Override
	public String toString() {
		return "LivePullAddress [status=" + channelStatus + ", rtmp=" + rtmpPlay + ", rtmpSD=" + rtmpSD + ", rtmpHD="
				+ rtmpHD + "]";
	}

}
