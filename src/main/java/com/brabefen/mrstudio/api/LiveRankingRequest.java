/*
 * Loads a ranking for a program as a list of User objects, each filled from the same JSON entry by
 * loadProfile and then loadWallet. The request asks for page 1 with up to 100 entries, so larger
 * rankings are cut to that first page. The reply is parsed as raw JSON, with the code compared as
 * text.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.User;
import com.brabefen.framework.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveRankingRequest {

	public static final int FAILURE_CODE = -100;

	private HttpRequest request;

	public LiveRankingRequest(final Context context) {

		request = new HttpRequest() {

			@Override
			protected void onStringResult(String result) {

				try {
					JSONObject jsobj = new JSONObject(result);

					String message = jsobj.optString("message");
					String code = jsobj.optString("code");

					if (code.equals("0")) {
						List<User> users = new ArrayList<User>();
						// If data is absent, jsonData is null and the next call throws, which the
						// catch reports as a data parse error.
						JSONObject jsonData = jsobj.optJSONObject("data");
						JSONArray jsonArr = jsonData.optJSONArray("userList");

						// A missing userList still counts as success and delivers an empty list.
						if (null == jsonArr) {
							onLoaded(users, message);
						} else {
							int size = jsonArr.length();
							JSONObject jsuser = null;
							User user = null;
							for (int i = 0; i < size; i++) {
								// A non-object element throws here, so no partial list is
								// delivered and the whole reply becomes a parse error.
								jsuser = jsonArr.getJSONObject(i);
								user = new User();
								user.loadProfile(jsuser);

								user.loadWallet(jsuser);

								users.add(user);
							}
							onLoaded(users, message);
						}

					} else {
						// A code that is empty or not numeric makes Integer.valueOf throw, so that
						// reply also ends as FAILURE_CODE.
						onFailed(Integer.valueOf(jsobj.optString("code")),
								message);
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
		request.setUrl("http://api.example:8989/report/liveRanking");
	}

	public void loadRanking( String uid, int type) {

		cancel();

		Map<String, String> params = new HashMap<String, String>();
		params.put("programId", uid);
		params.put("liveType", type + "");
		// 默认第一页
		params.put("startPage", "1");
		// 每页100条
		params.put("pageSize", "100");

		Logger.debug(params.toString());

		request.setParams(params);
		request.executeAsync();
	}

	public void cancel() {
		request.cancelTask();
	}

	protected void onLoaded(List<User> users, String message) {
	}

	protected void onFailed(int code, String message) {
	}

}
