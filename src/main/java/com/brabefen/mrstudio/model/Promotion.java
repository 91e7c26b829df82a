package com.brabefen.mrstudio.model;

import org.json.JSONObject;

/**
 * The price of a program and its promotion: type 101 is a time-limited discount (promPrice for
 * leftDays), 102 a monthly pass, 103 a number of plays (limitTimes).
 */
public class Promotion {

	private String promId;
	private String programId;
	private String programName;
	private String price;
	private int promType;
	private String promPrice;
	private int leftDays;
	private int limitTimes;

	public Promotion(JSONObject jo) {
		promId = jo.optString("promId");
		programId = jo.optString("programId");
		programName = jo.optString("programName");
		price = jo.optString("price");
		promType = jo.optInt("promType");
		promPrice = jo.optString("promPrice");
		leftDays = jo.optInt("leftDays");
		limitTimes = jo.optInt("limitTimes");
	}

	public String getPromId() {
		return promId;
	}

	public String getProgramId() {
		return programId;
	}

	public String getProgramName() {
		return programName;
	}

	public String getPrice() {
		return price;
	}

	public int getPromType() {
		return promType;
	}

	public String getPromPrice() {
		return promPrice;
	}

	public int getLeftDays() {
		return leftDays;
	}

	public int getLimitTimes() {
		return limitTimes;
	}

}
