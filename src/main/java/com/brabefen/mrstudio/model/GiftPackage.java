/*
 * Represents a purchasable package parsed from a JSON object, and implements Serializable with a
 * fixed version id so instances can go through Java serialization. All parsing is in the JSON
 * constructor and the rest are plain accessors.
 */
package com.brabefen.mrstudio.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;

public class GiftPackage implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String packageId;
	private String packageTitle;
	private String summary;
	private String imageUrl;
	private String money;
	private boolean paid;
	
	public GiftPackage() {}
	
	public GiftPackage(JSONObject json) {
		packageId = JsonUtils.getString(json, "packageId", (String) null);
		packageTitle = JsonUtils.getString(json, "packageTitle", (String) null);
		// The summary comes from the "about" key and the image from "bigPic", not from keys
		// matching the field names.
		summary = JsonUtils.getString(json, "about", (String) null);
		imageUrl = JsonUtils.getString(json, "bigPic", (String) null);
		// The amount is kept as text from "payMoney", with "0" passed as the default, and is never
		// converted to a number here.
		money = JsonUtils.getString(json, "payMoney", "0");
		// The paid flag is an integer in JSON. Only exactly 1 yields true; 0, the default 0, or
		// any other number such as 2 yields false.
		int isPay = JsonUtils.getInt(json, "paid", 0);
		if (isPay == 1) {
			paid = true;
		} else {
			paid = false;
		}
	}
	
	public String getPackageId() {
		return packageId;
	}
	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
	public String getPackageTitle() {
		return packageTitle;
	}
	public void setPackageTitle(String packageTitle) {
		this.packageTitle = packageTitle;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public boolean isPaid() {
		return paid;
	}
	public void setPaid(boolean paid) {
		this.paid = paid;
	}
	@Override
	public String toString() {
		return "Package [id=" + packageId + ", name=" + packageTitle + ", summary=" + summary + ", imageUrl=" + imageUrl
				+ ", money=" + money + ", isPay=" + paid + "]";
	}

}
