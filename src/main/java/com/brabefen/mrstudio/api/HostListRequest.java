/*
 * Looks up a host through the host list endpoint and reports only the heat value of the first
 * entry, as a string, to onLoaded. The data object of the reply is searched for a hostList array.
 * A nonzero code goes to onFailed with the server's values, and parse errors or network failures
 * use FAILURE_CODE.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.framework.util.JsonUtils;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class HostListRequest {

	public static final int FAILURE_CODE = -100;

	private HttpRequest request;

	public HostListRequest(final Context context) {

		request = new HttpRequest() {

			@Override
			protected void onStringResult(String result) {

				try {
					Logger.debug(result);

					BossResult bossResult = new BossResult(result);

					int code = bossResult.getCode();
					String message = bossResult.getMessage();

					if (code == 0) {
						// The explicit null fallback is checked just below, together with an empty
						// array.
						JSONArray jsonData = JsonUtils.optJSONArray(bossResult.getData(),
								"hostList", (JSONArray) null);
						// A missing list and an empty list both end in onLoaded with an empty
						// string, so callers receive success with no value. With several hosts,
						// only index 0 is used.
						if (jsonData!=null && jsonData.length() > 0){
							Host host = new Host(jsonData.getJSONObject(0));
							onLoaded(host.getHeatValue(), message);
						}else {
							onLoaded("", message);
						}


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
		request.setUrl("http://manage.example:8090/host/hostList");
	}

	public void loadHostList(String hostId) {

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

	/**
	 * The hostLevel argument carries the value from Host.getHeatValue.
	 */
	protected void onLoaded(String hostLevel, String message) {
	}

	protected void onFailed(int code, String message) {
	}
}
