/*
 * Parses a JSON response string into a status code, an optional JSON object payload and an
 * optional message. It works like ArrayResult, except that the data is an object.
 */
package com.brabefen.mrstudio.model;

import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;

public class ObjectResult2 {

	public static final int CODE_SUCCESS = 1;
	private static final int CODE_ERROR = -100;

	private int code;
	private JSONObject data;
	private String message;

	public ObjectResult2(String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		// CODE_ERROR is passed as the default, and any code equal to it aborts construction with
		// an exception, as does malformed JSON in either JSONObject constructor.
		code = JsonUtils.getInt(jo, "code", CODE_ERROR);
		if (code == CODE_ERROR) {
			throw new Exception("GeniusResult: data parse error");
		}
		// The data value is read as a string and parsed again into an object. An empty object such
		// as "{}" is stored as null, so callers check getData for null.
		String d = JsonUtils.getString(jo, "data", (String) null);
		if (d != null) {
			data = new JSONObject(d);
			if (data.length() == 0) {
				data = null;
			}
		}
		message = JsonUtils.getString(jo, "message", (String) null);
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
		return "ObjectResult [code=" + code + ", data=" + data + ", message=" + message + "]";
	}

}
