/*
 * Sends a follow or unfollow action for a user and a host, and reports the outcome through two
 * overridable hooks. The constructor wires up an HttpRequest whose callbacks route server replies,
 * network failures and expired sessions. follow cancels any pending call, then sends a new one.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Result;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class FollowHostRequest {

	public static final int FAILURE_CODE = -100;

	private HttpRequest request;

	public FollowHostRequest(final Context context) {

		request = new HttpRequest() {

			@Override
			protected void onStringResult(String result) {
				// There is no try/catch around parsing here, so an exception from Result or from
				// an overriding hook escapes onStringResult.
				Result r = new Result(result);
				if (r.getCode() == 0) {
					onSuccess(r.getMessage());
				} else {
					onFailed(r.getCode(), r.getMessage());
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
		request.setUrl("http://api.example:8989/host/followHost");

	}

	public void follow(String userId, String hostId,boolean isFollow) {

		// The single HttpRequest is reused, so a task still running is cancelled before the new
		// parameters are set.
		cancel();

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("hostId", hostId);
		params.put("action", isFollow?"1":"0");

		Logger.debug(params.toString());

		request.setParams(params);
		request.executeAsync();
	}

	public void cancel() {
		request.cancelTask();
	}

	protected void onSuccess(String message) {
	}

	protected void onFailed(int code, String message) {
	}

}
