/*
 * Asks whether a user already follows a host, and reports a boolean through onLoaded or a code and
 * message through onFailed. The reply is read directly as JSON: the code is compared as text and
 * the data field is read as a boolean. checkFollowed also sends the current session token, read
 * when the call is made.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Result;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HostFollowedRequest {

	public static final int FAILURE_CODE = -100;

	private HttpRequest request;

	public HostFollowedRequest(final Context context) {

		request = new HttpRequest() {

			@Override
			protected void onStringResult(String result) {

				try {
					Result r = new Result(result);
					JSONObject jsobj = new JSONObject(result);
					String message = jsobj.optString("message");
					// The code is read as a string, so a missing code becomes an empty string and
					// falls into the failure branch.
					String code = jsobj.optString("code");
					if (code.equals("0")) {
						// A missing data field reads as false and is reported as not followed.
						boolean followed = jsobj.optBoolean("data");
						if (!followed){
							onLoaded(false, message);
						}else {
							onLoaded(true, message);
						}

					} else {
						// The numeric code is read again here; if it cannot be read as an int,
						// FAILURE_CODE is passed instead.
						onFailed(jsobj.optInt("code", FAILURE_CODE), message);
					}

				} catch (Exception e) {
					Logger.error(e.getMessage());
					onFailed(FAILURE_CODE, context
							.getString(R.string.data_parse_error));
				}

			}

			@Override
			protected void onFailure(String errorMessage) {
				onFailed(FAILURE_CODE, context
						.getString(R.string.network_error));
			}

			@Override
			protected void onAuthExpired() {
				BaseApplication.getInstance().logout();
			}
		};

		request.setMethod(2);
		request.setUrl("http://api.example:8989/user/hasHostFollowed");

	}

	public void checkFollowed(String userId, String hostId) {

		cancel();

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("hostId", hostId);
		params.put("token", UserSession.getInstance().getToken());

		request.setParams(params);
		request.executeAsync();
	}

	public void cancel() {
		request.cancelTask();
	}

	protected void onLoaded(boolean isFollowed, String message) {
	}

	protected void onFailed(int code, String message) {
	}
}
