/*
 * Holds one program's data as a Serializable bean. The JSONObject constructor reads the server's
 * keys (programId, programName, coverUrl, fee, available and others) and falls back to a default
 * for each missing key. toJson and fromJson form their own pair with a smaller, partly renamed key
 * set (id, name, imageUrl, isFee, hostHeaderUrl). A JSON written by toJson is therefore meant for
 * fromJson, not for the constructor. Stream URLs, chat price, display mode, audio and mute fields
 * move only through the constructor and the setters, and toJson does not carry them.
 */
package com.brabefen.mrstudio.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;

public class Program implements Serializable{
	
	public static final int STATUS_ONE=1;
	public static final int STATUS_TWO=2;
	
	/**
	 * MODE_ZERO (0) is the starting value of displayMode, and the JSON constructor also falls back
	 * to 0 when displayMode is missing.
	 */
	public static final int MODE_ONE=1;
	public static final int MODE_ZERO=0;
	
	private static final long serialVersionUID = 1L;
	
	private int displayMode = MODE_ZERO;
	/**
	 * Kept as a string although the constructor reads an int: a JSON value of 1 becomes "1". It
	 * stays null only for objects made with the no-arg constructor.
	 */
	private String hostOnlineStatus = null;//主播在线状态
	
	
	/**
	 * The JSON constructor trims this after reading it, as it does programName, hostName and
	 * summary.
	 */
	private String programId;//节目id
	//分类id
	private String classId;
	//节目名称
	private String programName;
	//节目简介
	private String summary;
	//封面url
	private String coverUrl;
	//资源地址
	private String resourceUrl;
	private String startTime;
	private String endTime;
	private int liveRoomId;
	/**
	 * Read from the same programType key as programType, but parsed from a string with default
	 * "1". When the key is missing, type is 1 while programType is 0.
	 */
	private int type;//节目的类型
	private int playCount;//节目播放次数
	
	/**
	 * Missing in JSON gives the string "0", not null; onlineMemberNum behaves the same way.
	 */
	private String onlineNumber;//在线人数
	private String onlineMemberNum;
	private int shareCount;//分享次数
	
	//流地址
	private String playUrlFlv;
	/**
	 * Like playUrlFlv, a missing stream URL becomes the string "0" instead of null, so checking
	 * for null does not show that the URL is absent.
	 */
	private String playUrlM3u8;
	private String playUrlRtmp;
	//视频聊天价格
	private String videoChatPrice;
	//是否为虚拟数据
	private String isVirtual;
	//第三方标识
	private String isThird;
	//主播头像
	private String hostPicture;
	//节目类型
	private int programType;
	//是否是纯音频
	private int isAudio;
	private String roomBackUrl;
	//禁言类型
	private int forbidenType;
	
	/**
	 * Boxed Integer: the JSON constructor always sets it (0 when missing), so it is null only
	 * after the no-arg constructor.
	 */
	private Integer isAllShutUp;//全员禁言状态
	
	/**
	 * Comes from the int key fee: only the value 1 gives true, and 0, 2 or a missing key give
	 * false. isAvailable follows the same rule with the key available.
	 */
	private boolean isFee;
	private boolean isAvailable;
	private String hostId;
	private String hostName;
	private String hostPic;
	
	/**
	 * The JSON constructor always sets this to false; only setOrder or fromJson can change it.
	 */
	private boolean isOrder;
	
	
	
	/**
	 * Can return null for a Program that was never filled from JSON, and unboxing that result to
	 * int would throw a NullPointerException.
	 */
	public Integer getAllShutUp() {
		return isAllShutUp;
	}
	public void setAllShutUp(Integer isAllShutUp) {
		this.isAllShutUp = isAllShutUp;
	}
	public int getForbidenType() {
		return forbidenType;
	}
	public void setForbidenType(int forbidenType) {
		this.forbidenType = forbidenType;
	}
	public String getOnlineMemberNum() {
		return onlineMemberNum;
	}
	public void setOnlineMemberNum(String onlineMemberNum) {
		this.onlineMemberNum = onlineMemberNum;
	}
	public int getProgramType() {
		return programType;
	}
	public void setProgramType(int programType) {
		this.programType = programType;
	}
	public int getIsAudio() {
		return isAudio;
	}
	public void setIsAudio(int isAudio) {
		this.isAudio = isAudio;
	}
	public String getRoomBackUrl() {
		return roomBackUrl;
	}
	public void setRoomBackUrl(String roomBackUrl) {
		this.roomBackUrl = roomBackUrl;
	}
	public String getPlayUrlFlv() {
		return playUrlFlv;
	}
	public void setPlayUrlFlv(String playUrlFlv) {
		this.playUrlFlv = playUrlFlv;
	}
	public String getPlayUrlM3u8() {
		return playUrlM3u8;
	}
	public void setPlayUrlM3u8(String playUrlM3u8) {
		this.playUrlM3u8 = playUrlM3u8;
	}
	public String getPlayUrlRtmp() {
		return playUrlRtmp;
	}
	public void setPlayUrlRtmp(String playUrlRtmp) {
		this.playUrlRtmp = playUrlRtmp;
	}
	public String getHostPicture() {
		return hostPicture;		
	}
	public void setHostPicture(String hostPicture) {
		this.hostPicture = hostPicture;
	}
	public String getIsThird() {
		return isThird;
	}
	public void setIsThird(String isThird) {
		this.isThird = isThird;
	}
	public int getDisplayMode() {
		return displayMode;
	}
	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}
	/**
	 * Leaves every field at its Java default except displayMode (MODE_ZERO), so fromJson or the
	 * setters must supply the data.
	 */
	public Program() {
		
	}
	
	/**
	 * object must not be null, because object.toString() is evaluated for the log line before any
	 * field is read.
	 */
	public Program(JSONObject object) {
		Log.i("dddd", " program: "+object.toString());
		programId = JsonUtils.getString(object, "programId", null);
		classId = JsonUtils.getString(object, "classId", null);
		programName = JsonUtils.getString(object, "programName", null);
		summary = JsonUtils.getString(object, "summary", null);
		coverUrl = JsonUtils.getString(object, "coverUrl", null);
		resourceUrl = JsonUtils.getString(object, "resourceUrl", null);
		startTime = JsonUtils.getString(object, "startTime", null);
		endTime = JsonUtils.getString(object, "endTime", null);
		liveRoomId = JsonUtils.getInt(object, "liveRoomId", 0);
		// Integer.valueOf throws NumberFormatException when programType holds text that is not a
		// number; "2" gives 2, and a missing key gives 1.
		type = Integer.valueOf(JsonUtils.getString(object, "programType", "1"));
		playCount = JsonUtils.getInt(object, "playCount", 0);
		onlineNumber = JsonUtils.getString(object, "onlineNumber", "0");
		onlineMemberNum = JsonUtils.getString(object, "onlineMemberNum", "0");
		shareCount = JsonUtils.getInt(object, "shareCount", 0);
		displayMode = JsonUtils.getInt(object, "displayMode", 0);
		// String concatenation turns the int into text, so a missing key yields "0" rather than
		// null.
		hostOnlineStatus= "" +JsonUtils.getInt(object, "hostOnlineStatus", 0);
		playUrlFlv = JsonUtils.getString(object, "playUrlFlv", "0");
		playUrlM3u8 = JsonUtils.getString(object, "playUrlM3u8", "0");
		playUrlRtmp = JsonUtils.getString(object, "playUrlRtmp", "0");
		videoChatPrice = JsonUtils.getString(object, "videoChatPrice", "0");
		isVirtual = JsonUtils.getString(object, "isVirtual", "0");
		isThird = JsonUtils.getString(object, "isThird", "0");
		hostPicture = JsonUtils.getString(object, "hostPicture", "0");
		programType = JsonUtils.getInt(object, "programType", 0);
		isAudio = JsonUtils.getInt(object, "isAudio", 0);
		roomBackUrl = JsonUtils.getString(object, "roomBackUrl", "0");
		forbidenType = JsonUtils.getInt(object, "forbidenType", 0);
		// The int result is autoboxed into the Integer field.
		isAllShutUp = JsonUtils.getInt(object, "isAllShutUp", 0);
		if(JsonUtils.getInt(object, "fee", 0) == 1){
			isFee = true;
		}else{
			isFee = false;
		}
		if(JsonUtils.getInt(object, "available", 0) == 1){
			isAvailable = true;
		}else{
			isAvailable = false;
		}
		hostId = JsonUtils.getString(object, "hostId", null);
		hostName = JsonUtils.getString(object, "hostName", null);
		hostPic = JsonUtils.getString(object, "hostPic", null);
		// Trimming happens only for non-null values because these four keys default to null, which
		// would make trim throw.
		if(programId != null)
			programId = programId.trim();
		if(programName != null)
			programName = programName.trim();
		if(hostName != null)
			hostName = hostName.trim();
		if(summary != null)
			summary = summary.trim();
		isOrder = false;
	}
	
	public int getLiveRoomId() {
		return liveRoomId;
	}

	public void setLiveRoomId(int liveRoomId) {
		this.liveRoomId = liveRoomId;
	}

	public String getVideoChatPrice() {
		return videoChatPrice;
	}
	public void setVideoChatPrice(String videoChatPrice) {
		this.videoChatPrice = videoChatPrice;
	}
	public String getProgramId() {
		return this.programId;
	}
	
	public void setProgramId(String programId) {
		this.programId = programId;
	}
	
	public String getProgramName() {
		return this.programName;
	}
	
	public void setProgramName(String programName) {
		this.programName = programName;
	}
	
	public String getSummary() {
		return this.summary;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public String getCoverUrl() {
		return this.coverUrl;
	}
	
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	public String getResourceUrl() {
		return this.resourceUrl;
	}
	
	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}
	
	public String getStartTime() {
		return this.startTime;
	}
	
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	public String getEndTime() {
		return this.endTime;
	}
	
	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	public int getType() {
		return this.type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getPlayCount() {
		return this.playCount;
	}
	
	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
	
	public int getShareCount() {
		return this.shareCount;
	}
	
	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}
	
	public boolean isFee() {
		return this.isFee;
	}
	
	public void setFee(boolean isFee) {
		this.isFee = isFee;
	}
	
	public boolean isAvailable() {
		return this.isAvailable;
	}
	
	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}
	
	public String getHostId() {
		return this.hostId;
	}
	
	public void setHostId(String hostId) {
		this.hostId = hostId;
	}
	
	public String getHostName() {
		return this.hostName;
	}
	
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	
	public String getHostPic() {
		return this.hostPic;
	}
	
	public String getOnlineNumber() {
		return onlineNumber;
	}
	public void setOnlineNumber(String onlineNumber) {
		this.onlineNumber = onlineNumber;
	}
	public void setHostPic(String hostPic) {
		this.hostPic = hostPic;
	}
	public String getHostOnlineStatus() {
		return hostOnlineStatus;
	}
	public void setHostOnlineStatus(String hostOnlineStatus) {
		this.hostOnlineStatus = hostOnlineStatus;
	}
	public String getIsVirtual() {
		return isVirtual;
	}
	public void setIsVirtual(String isVirtual) {
		this.isVirtual = isVirtual;
	}
	
	public boolean isOrder() {
		return isOrder;
	}
	public void setOrder(boolean isOrder) {
		this.isOrder = isOrder;
	}
		
	/**
	 * Writes the fields under the keys fromJson reads. Any exception turns the whole result into
	 * null, so callers get either a complete object or null. With JSONObject, a null value removes
	 * the key, so null fields are simply absent.
	 */
	public JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();	
			json.put("id", programId);
			json.put("name", programName);
			json.put("summary", summary);
			json.put("imageUrl", coverUrl);
			json.put("resourceUrl", resourceUrl);
			json.put("startTime", startTime);
			json.put("endTime", endTime);
			json.put("type", type);
			json.put("playCount", playCount);
			json.put("shareCount", shareCount);
			// Written as a JSON boolean under isFee, unlike the constructor, which reads an int
			// under fee.
			json.put("isFee", isFee);
			json.put("isAvailable", isAvailable);
			json.put("hostId", hostId);
			json.put("hostName", hostName);
			json.put("hostHeaderUrl", hostPic);
			// Written as a string, which matches fromJson reading it back with getString.
			json.put("hostOnlineStatus", hostOnlineStatus);
			json.put("onlineNumber", onlineNumber);
			json.put("liveRoomId", liveRoomId);
			json.put("isOrder", isOrder);
			json.put("isVirtual", isVirtual);
		} catch (Exception e) {
			json = null;
		}
		return json;
	}
	
	/**
	 * Overwrites only the fields that toJson writes and leaves the rest, such as the stream URLs
	 * and displayMode, as they were. Unlike the JSON constructor, it does not trim any string.
	 */
	public void fromJson(JSONObject json) {
		programId = JsonUtils.getString(json, "id", null);
		programName = JsonUtils.getString(json, "name", null);
		summary = JsonUtils.getString(json, "summary", null);
		coverUrl = JsonUtils.getString(json, "imageUrl", null);
		resourceUrl = JsonUtils.getString(json, "resourceUrl", null);
		startTime = JsonUtils.getString(json, "startTime", null);
		endTime = JsonUtils.getString(json, "endTime", null);
		type = JsonUtils.getInt(json, "type", 0);
		playCount = JsonUtils.getInt(json, "playCount", 0);
		shareCount = JsonUtils.getInt(json, "shareCount", 0);
		// Reads a boolean, so a value of 1 written by the server under fee is not what this key
		// expects.
		isFee = JsonUtils.getBoolean(json, "isFee", false);
		isAvailable = JsonUtils.getBoolean(json, "isAvailable", false);
		hostId = JsonUtils.getString(json, "hostId", null);
		hostName = JsonUtils.getString(json, "hostName", null);
		hostPic = JsonUtils.getString(json, "hostHeaderUrl", null);
		// Falls back to "0" when the key is missing, the same text the constructor produces for a
		// missing int.
		hostOnlineStatus = JsonUtils.getString(json, "hostOnlineStatus", "0");
		onlineNumber = JsonUtils.getString(json, "onlineNumber", "0");
		liveRoomId = JsonUtils.getInt(json, "liveRoomId", 0);
		isOrder = JsonUtils.getBoolean(json, "isOrder", false);
		isVirtual = JsonUtils.getString(json, "isVirtual", "0");
	}

	@Override
	public String toString() {
		
		// Labels mostly follow the toJson key names (id, name, imageUrl, hostHeaderUrl), with
		// liveRoomId shown as roomId. It leaves out isThird, hostPicture, programType, isAudio,
		// roomBackUrl, forbidenType, isAllShutUp and onlineMemberNum.
		return "Program{" +
				"id='" + programId + '\'' +
				", classId='" + classId + '\'' +
				", name='" + programName + '\'' +
				", summary='" + summary + '\'' +
				", imageUrl='" + coverUrl + '\'' +
				", resourceUrl='" + resourceUrl + '\'' +
				", startTime='" + startTime + '\'' +
				", endTime='" + endTime + '\'' +
				", type=" + type +
				", playCount=" + playCount +
				", shareCount=" + shareCount +
				", onlineNumber='" + onlineNumber + '\'' +
				", isFee=" + isFee +
				", isAvailable=" + isAvailable +
				", hostId='" + hostId + '\'' +
				", hostName='" + hostName + '\'' +
				", hostHeaderUrl='" + hostPic + '\'' +
				", playUrlFlv='" + playUrlFlv + '\'' +
				", playUrlM3u8='" + playUrlM3u8 + '\'' +
				", playUrlRtmp='" + playUrlRtmp + '\'' +
				 ", videochatprice='" + videoChatPrice + '\'' +
				 ", displayMode=" +displayMode +
				 ", roomId=" +liveRoomId +
				 ", hostOnlineStatus='" + hostOnlineStatus + '\'' +
				 ", isOrder=" + isOrder +
				 ", isVirtual=" + isVirtual +
				'}';
	}
}
