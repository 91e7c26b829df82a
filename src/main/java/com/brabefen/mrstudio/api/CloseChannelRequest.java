/*
 * Sends a POST carrying a hostId to the close-channel endpoint and reports the outcome through
 * onSuccess or onFailure, which callers override. The anonymous HttpRequest parses the body into a
 * BossResult. Code 0 means success, and any other server code is passed through unchanged. Parse
 * and network failures both become ERROR_LOCAL with a localized message. An expired session logs
 * the user out through BaseApplication instead of calling either hook.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class CloseChannelRequest {

	/**
	 * Code reported for failures detected on the device rather than returned by the server.
	 */
	public static final int ERROR_LOCAL = -100;
	private HttpRequest request;

	public CloseChannelRequest(final Context context) {
		request = new HttpRequest() {

			@Override
			protected void onStringResult(String result) {
				// The try also wraps the hook calls, so an exception thrown by an overridden
				// onSuccess is reported as onFailure(ERROR_LOCAL, data parse error).
				try {
					Logger.debug(result);
					BossResult bossResult = new BossResult(result);
					int code = bossResult.getCode();
					String message = bossResult.getMessage();
					// For example, a body with code 0 and message "ok" calls onSuccess("ok"), and
					// any nonzero code goes to onFailure with that code.
					if (code == 0) {
						CloseChannelRequest.this.onSuccess(message);
					} else {
						CloseChannelRequest.this.onFailure(code, message);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
					CloseChannelRequest.this.onFailure(ERROR_LOCAL, context.getString(R.string.data_parse_error));
				}
			}

			@Override
			protected void onFailure(String message) {
				// The message supplied by the transport is dropped; callers always receive the
				// generic network-error string.
				CloseChannelRequest.this.onFailure(ERROR_LOCAL, context.getString(R.string.network_error));
			}

			@Override
			protected void onAuthExpired() {
				BaseApplication.getInstance().logout();
			}
		};
		request.setMethod(HttpTask.METHOD_POST);
		request.setUrl("http://live-api.example:8090/host/closeChannel");
	}

	public void closeChannel(String hostId) {
		// The same request object is reused, so any call still in flight is cancelled before the
		// parameters are replaced.
		cancel();
		Map<String, String> params = new HashMap<>();
		params.put("hostId", hostId);
		Logger.debug(params.toString());
		request.setParams(params);
		request.executeAsync();
	}

	public void cancel() {
		request.cancelTask();
	}

	/**
	 * Empty hook for subclasses; the message is the server's message for code 0.
	 */
	protected void onSuccess(String message) {
	}

	protected void onFailure(int code, String message) {
	}
	
}
