/*
 * Models a host account parsed from a JSON object, plus one process-wide current host kept in a
 * static field. A caller builds a Host from JSON, calls register to make it current, reads it
 * anywhere through getInstance, and calls clearInstance to drop it. The attached HostConfig and
 * HostLive objects are not filled by the JSON constructor and must be set through setConfig and
 * setLive.
 */
package com.brabefen.mrstudio.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;

public class Host implements Serializable {

	/**
	 * Gender codes. The JSON constructor passes SEX_MALE as the default for the "sex" key.
	 */
	public static final int SEX_MALE = 1;
	public static final int SEX_FEMALE = 2;

	/**
	 * Account status codes. STATUS_DISABLED is passed as the default when parsing "status".
	 */
	public static final int STATUS_NORMAL = 1;
	public static final int STATUS_DISABLED = 0;

	public static final int ONLINE_STATUS_OFFLINE = 0;
	public static final int ONLINE_STATUS_ONLINE = 1;

	private static final long serialVersionUID = 1L;
	/**
	 * Shared current host, written only by register and clearInstance. Being static, it is shared
	 * by every instance and left out of Java serialization.
	 */
	private static Host instance;
	private String id;
	private String hostName;
	private String nickname;
	private String realname;
	private String headerUrl;
	/**
	 * The follower total is kept as text; the constructor may fill it from a second key.
	 */
	private String fansCount;
	private String seat;
	private String phone;
	private String email;
	private String classId;
	private String heatValue;
	private String cityName;
	private int focusCount;
	private String sendMbean;
	private String giftMoney;
	private String roomId;
	private String signature;
	/**
	 * Starts at 0 for objects made with the empty constructor; the JSON constructor overwrites it
	 * from "isVip".
	 */
	private int vip = 0;

	public String getGiftMoney() {
		return giftMoney;
	}

	public void setGiftMoney(String giftMoney) {
		this.giftMoney = giftMoney;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	private int level;
	private String bean;
	private int gender;
	private int age;
	private int status;
	private int onlineStatus;

	/**
	 * Set only through setConfig and setLive, so both stay null after either constructor until a
	 * caller assigns them. Both types are Serializable, so they are serialized along with the
	 * host.
	 */
	private HostConfig config;
	private HostLive live;

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public Host() {
	}

	/**
	 * Maps JSON keys onto fields whose names often differ, such as hostId to id, bigPic to
	 * headerUrl, address to seat, mobile to phone and locationName to cityName.
	 */
	public Host(JSONObject json) {
		id = JsonUtils.getString(json, "hostId", (String) null);
		hostName = JsonUtils.getString(json, "hostName", (String) null);
		headerUrl = JsonUtils.getString(json, "bigPic", (String) null);
		nickname = JsonUtils.getString(json, "nickName", (String) null);
		realname = JsonUtils.getString(json, "realName", (String) null);
		fansCount = JsonUtils.getString(json, "fansCount", "0");

		// A fans count of "0" is treated as absent and the "followerCount" key is tried instead.
		// For example, fansCount "0" with followerCount "12" gives "12".
		if (fansCount.equals("0")) {
			fansCount = JsonUtils.getString(json, "followerCount", "0");
		}

		seat = JsonUtils.getString(json, "address", (String) null);
		phone = JsonUtils.getString(json, "mobile", (String) null);
		email = JsonUtils.getString(json, "email", (String) null);
		classId = JsonUtils.getString(json, "classId", (String) null);
		// The heat value defaults to an empty string rather than "0" like the other counters.
		heatValue = JsonUtils.getString(json, "hotCount", "");
		cityName = JsonUtils.getString(json, "locationName", (String) null);
		roomId = JsonUtils.getString(json, "roomId", (String) null);

		gender = JsonUtils.getInt(json, "sex", SEX_MALE);
		level = JsonUtils.getInt(json, "level", 1);
		// The balance is read from "money" into the bean field.
		bean = JsonUtils.getString(json, "money", "0");
		age = JsonUtils.getInt(json, "age", 0);
		status = JsonUtils.getInt(json, "status", STATUS_DISABLED);
		focusCount = JsonUtils.getInt(json, "focusedCount", 0);
		// The sent and received gift totals come from "sendGiftMoney" and "getGiftMoney", both as
		// text with "0" as the default.
		sendMbean = JsonUtils.getString(json, "sendGiftMoney", "0");
		giftMoney = JsonUtils.getString(json, "getGiftMoney", "0");
		// Online status comes from "liveProgramStatus". The default STATUS_DISABLED has the value
		// 0, the same as ONLINE_STATUS_OFFLINE.
		onlineStatus = JsonUtils.getInt(json, "liveProgramStatus", STATUS_DISABLED);
		// Names are trimmed only after the null check, so a missing nickname or real name stays
		// null instead of throwing.
		if (nickname != null) {
			nickname = nickname.trim();
		}
		if (realname != null) {
			realname = realname.trim();
		}
		vip = JsonUtils.getInt(json, "isVip", 0);
	}

	/**
	 * Makes this object the current host returned by getInstance, replacing any earlier one. The
	 * object is stored by reference, so later setter calls on it are visible through getInstance.
	 */
	public void register() {
		instance = this;
	}

	public static Host getInstance() {
		return instance;
	}

	/**
	 * Resets the current host to null, after which getInstance returns null until register is
	 * called again.
	 */
	public static void clearInstance() {
		instance = null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHostName() {
		return hostName;
	}

	public String getBean() {
		return bean;
	}

	public void setBean(String bean) {
		this.bean = bean;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getRealname() {
		return realname;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getFansCount() {
		return fansCount;
	}

	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}

	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getHeatValue() {
		return heatValue;
	}

	public void setHeatValue(String heatValue) {
		this.heatValue = heatValue;
	}

	public HostConfig getConfig() {
		return config;
	}

	public void setConfig(HostConfig config) {
		this.config = config;
	}

	public HostLive getLive() {
		return live;
	}

	public void setLive(HostLive live) {
		this.live = live;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getFocusCount() {
		return focusCount;
	}

	public void setFocusCount(int focusCount) {
		this.focusCount = focusCount;
	}

	public String getSendMbean() {
		return sendMbean;
	}

	public void setSendMbean(String sendMbean) {
		this.sendMbean = sendMbean;
	}

	public int getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	@Override
	public String toString() {
		return "Host [id=" + id + ", account=" + hostName + ", nickname=" + nickname + ", realname=" + realname
				+ ", headerUrl=" + headerUrl + ", fansCount=" + fansCount + ", seat=" + seat + ", phone=" + phone
				+ ", email=" + email + ", classId=" + classId + ", heatValue=" + heatValue + ", cityName=" + cityName
				+ ", focusCount=" + focusCount + ", sendMbean=" + sendMbean + ", level=" + level + ", bean=" + bean
				+ ", gender=" + gender + ", age=" + age + ", status=" + status + ", onlineStatus=" + onlineStatus
				+ ", config=" + config + ", live=" + live + "]";
	}

}
