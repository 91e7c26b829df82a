/*
 * Asks the stats endpoint for a host's follower count and delivers it through onSuccess or
 * onFailure, which callers override. The response is read as raw JSON. The "code" field is
 * compared as text, and "data" is read as the count. Parse and network failures are reported as
 * ERROR_LOCAL with a localized message. An expired session logs the user out through
 * BaseApplication.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FollowerCountRequest {

	public static final int ERROR_LOCAL = -100;
	private HttpRequest request;

	public FollowerCountRequest(final Context context) {
		request = new HttpRequest() {

			@Override
			protected void onStringResult(String result) {
				try{
					JSONObject object = new JSONObject(result);
					// optString yields "" when "code" is absent, so such a body falls into the
					// else branch. There Integer.valueOf("") throws, and the catch reports
					// ERROR_LOCAL with the parse-error text.
					if (object.optString("code").equals("0")){
						// optInt returns 0 when "data" is missing or not numeric, so a success
						// body without a count reports 0 followers.
						int count = object.optInt("data");
						FollowerCountRequest.this.onSuccess(count, object.optString("message"));
					}else{
						// A code such as "5" is parsed back to the int 5 for the callback. A
						// non-numeric code throws and is reported as a local parse error.
						FollowerCountRequest.this.onFailure(Integer.valueOf(object.optString("code")).intValue(), object.optString("message"));
					}
				}catch (Exception e){
					Logger.error(e.getMessage());
					FollowerCountRequest.this.onFailure(ERROR_LOCAL, context.getString(R.string.data_parse_error));
				}
			}

			@Override
			protected void onFailure(String message) {
				FollowerCountRequest.this.onFailure(ERROR_LOCAL, context.getString(R.string.network_error));
			}

			@Override
			protected void onAuthExpired() {
				BaseApplication.getInstance().logout();
			}
		};
		request.setMethod(HttpTask.METHOD_POST);
		request.setUrl("http://stats-api.example:8989/host/getHostFollowerCount");
	}

	public void fetchFollowerCount(String hostId) {
		// Cancels any earlier lookup first, because the single request object is reused for every
		// call.
		cancel();
		Map<String, String> params = new HashMap<>();
		params.put("hostId", hostId);
		request.setParams(params);
		Logger.debug(params.toString());
		request.executeAsync();
	}

	public void cancel() {
		request.cancelTask();
	}

	protected void onSuccess(int followerCount, String message) {

	}

	protected void onFailure(int code, String message) {

	}
}
