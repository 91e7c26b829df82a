package com.brabefen.mrstudio.model;

import org.json.JSONObject;

/**
 * Wraps a server reply {code, message, data} whose "data" is an object (sent as an object or as
 * its JSON text). A body that is not JSON, or has no "code", throws. Any other "data" (none, an
 * empty object, an array, a plain string) gives null, so an answer such as a login-expired code is
 * still read.
 */
public class BossResult {

	private static final int CODE_ERROR = -100;

	private int code;
	private JSONObject data;
	private String message;

	public BossResult(String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		code = jo.optInt("code", CODE_ERROR);
		if (code == CODE_ERROR) {
			throw new Exception("BossResult: data parse error");
		}
		data = jo.optJSONObject("data");
		if (data == null) {
			try {
				data = new JSONObject(jo.optString("data"));
			} catch (Exception e) {
				data = null;
			}
		}
		if (data != null && data.length() == 0) {
			data = null;
		}
		message = jo.isNull("message") ? null : jo.optString("message");
	}

	public int getCode() {
		return code;
	}

	public JSONObject getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "BossResult [code=" + code + ", data=" + data + ", message=" + message + "]";
	}

}
