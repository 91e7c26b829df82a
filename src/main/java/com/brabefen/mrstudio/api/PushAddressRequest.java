/*
 * Fetches the push address for a host and delivers it as a HostLive built from the ObjectResult2
 * data object. Success here is code 1, not 0, so a reply with code 0 is passed to onFailed with
 * that code. Parse exceptions and network failures report FAILURE_CODE with a localized string,
 * and an expired session logs the app out.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.ObjectResult2;
import com.brabefen.mrstudio.model.HostLive;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushAddressRequest {

	public static final int FAILURE_CODE = -100;

	private HttpRequest request;

	public PushAddressRequest(final Context context) {

		request = new HttpRequest() {

			@Override
			protected void onStringResult(String result) {

				try {
					Logger.debug(result);

					ObjectResult2 r = new ObjectResult2(result);

					int code = r.getCode();
					String message = r.getMessage();

					if (code == 1) {
						JSONObject jsonObject = r.getData();
						// The same HostLive model used for channel info is filled from this data.
						HostLive live = new HostLive(jsonObject);
						onLoaded(live, message);
					} else {
						onFailed(code, message);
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
				// 账号登出后
				BaseApplication.getInstance().logout();
			}
		};

		request.setMethod(2);
		request.setUrl("http://api.example:8989/host/queryHostLivePushAddress");

	}

	public void queryPushAddress(String hostId) {

		// The single HttpRequest is reused, so the running task is cancelled before new parameters
		// are set and the call is sent.
		cancel();

		Map<String, String> params = new HashMap<String, String>();
		params.put("hostId", hostId);

		Logger.debug(params.toString());

		request.setParams(params);
		request.executeAsync();
	}

	public void cancel() {
		request.cancelTask();
	}

	protected void onLoaded(HostLive live, String message) {
	}

	protected void onFailed(int code, String message) {
	}

}
