package com.brabefen.mrstudio.model;

import org.json.JSONObject;

/**
 * The signed-in user (or a user row in a ranking or fan list). Each load* call overwrites only the
 * keys present in its JSON, so login, profile and wallet answers fill one object in turn.
 * makeCurrent() keeps it in memory as the current user; getCurrent() is null when logged out.
 */
public class User {

	private static User current;

	private String userId;
	private String userName;
	private String nickName;
	private String mobile;
	private int gender;
	private String headerUrl;
	private String email;
	private int level;
	private int point;
	private String bean;
	private int silverAmount;
	private int role;
	private int vip;
	private String consume;
	private String userToken;

	public static User getCurrent() {
		return current;
	}

	public static void clearCurrent() {
		current = null;
	}

	public void makeCurrent() {
		current = this;
	}

	/** The data of user/userLogin and user/otherLogin. */
	public void loadLogin(JSONObject data) {
		userId = opt(data, "userId", userId);
		userName = opt(data, "userName", userName);
		nickName = opt(data, "nickName", nickName);
		mobile = opt(data, "mobile", mobile);
		userToken = opt(data, "token", userToken);
		role = data.optInt("userRole", role);
	}

	/** The data of user/queryUser, and a user row in the ranking and fan lists. */
	public void loadProfile(JSONObject data) {
		userId = opt(data, "userId", userId);
		userName = opt(data, "userName", userName);
		nickName = opt(data, "nickName", nickName);
		headerUrl = opt(data, "bigPic", headerUrl);
		gender = data.optInt("sex", gender);
		mobile = opt(data, "mobile", mobile);
		email = opt(data, "email", email);
		level = data.optInt("level", level);
		vip = data.optInt("isVip", vip);
		role = data.optInt("userRole", role);
		userToken = opt(data, "token", userToken);
	}

	/** The data of user/userMoney, and a user row in the ranking and fan lists. */
	public void loadWallet(JSONObject data) {
		point = data.optInt("point", point);
		bean = opt(data, "money", bean);
		level = data.optInt("level", level);
		silverAmount = data.optInt("silverAmount", silverAmount);
		consume = opt(data, "consume", consume);
	}

	private static String opt(JSONObject data, String key, String fallback) {
		return data.isNull(key) ? fallback : data.optString(key);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getBean() {
		return bean;
	}

	public void setBean(String bean) {
		this.bean = bean;
	}

	public int getSilverAmount() {
		return silverAmount;
	}

	public void setSilverAmount(int silverAmount) {
		this.silverAmount = silverAmount;
	}

	public int getRole() {
		return role;
	}

	public int getVip() {
		return vip;
	}

	public String getConsume() {
		return consume;
	}

	public String getUserToken() {
		return userToken;
	}

	@Override
	public String toString() {
		return "User [userId=" + userId + ", userName=" + userName + ", nickName=" + nickName + ", mobile=" + mobile
				+ ", role=" + role + ", level=" + level + ", point=" + point + ", bean=" + bean + "]";
	}

}
