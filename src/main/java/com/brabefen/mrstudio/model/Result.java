package com.brabefen.mrstudio.model;

import org.json.JSONObject;

/**
 * Wraps a server reply {code, message, data}. getData() is the text of "data": an object or array
 * comes back as JSON text, a string as it is, and a missing or null "data" as null. A body that is
 * not JSON does not throw: it gives CODE_ERROR, and its message says why.
 */
public class Result {

	public static final int CODE_ERROR = -100;

	private int code;
	private String data;
	private String message;

	public Result(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			code = jo.optInt("code", CODE_ERROR);
			message = jo.optString("message", "");
			data = jo.isNull("data") ? null : jo.opt("data").toString();
		} catch (Exception e) {
			code = CODE_ERROR;
			message = String.valueOf(e.getMessage());
			data = null;
		}
	}

	public int getCode() {
		return code;
	}

	public String getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "Result [code=" + code + ", data=" + data + ", message=" + message + "]";
	}

}
