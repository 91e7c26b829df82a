/*
 * Holds one message record (sender name, content, level and image URL) and turns it into a
 * JSONObject through toJson.
 */
package com.brabefen.mrstudio.model;

import org.json.JSONObject;

import com.brabefen.framework.util.Logger;

/**
 * 消息记录实体类
 *
 */
public class MessageRecord {
	
	private String userName;
	private String content;
	/**
	 * The level is kept as text, not a number, and is written to JSON as a string.
	 */
	private String userLevel;
	private String imageUrl;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * putOpt skips null values, so null fields are left out of the object rather than written as
	 * JSON null. On any exception the error is logged and null is returned, so callers must handle
	 * a null result.
	 */
	public JSONObject toJson() {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.putOpt("userName", userName);
			jo.putOpt("content", content);
			jo.putOpt("userLevel", userLevel);
			jo.putOpt("imageUrl", imageUrl);
		} catch (Exception e) {
			Logger.error(e.getMessage());
			jo = null;
		}
		return jo;
	}

	@Override
	public String toString() {
		return "MessageRecord [userName=" + userName + ", content=" + content + ", userLevel=" + userLevel
				+ ", imageUrl=" + imageUrl + "]";
	}
	
	

}
