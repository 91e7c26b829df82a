/*
 * Fetches the balance data of the user identified by an auth token and hands back the raw data
 * object. fetchUserMoney cancels any running task, sends the token and runs the shared request
 * asynchronously. The reply is read directly with JSONObject rather than through a result model.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserMoneyLoader {
	
	public static final int ERROR_CODE = -100;
	private HttpRequest request = null;
	private Context context = null; 
	
	public UserMoneyLoader(Context context){
		this.context = context;
		
		request = new HttpRequest () {
			@Override
			protected void onStringResult(String data) {
				try {
					JSONObject json = new JSONObject(data);
					// The code is compared as text, so a missing code yields an empty string and
					// falls into the error branch.
					String code = json.optString("code");
					if (code.equals("0")) {
						JSONObject dataNode = json.optJSONObject("data");
						// optJSONObject gives null when data is absent or not an object, so
						// onSuccess may receive null.
						UserMoneyLoader.this.onSuccess(dataNode,json.optString("message"));
					} else {
						String message = json.optString("message");
						// Integer.valueOf throws on an empty or non-numeric code, for example ""
						// when the key is missing. That NumberFormatException is caught below and
						// reported as ERROR_CODE.
						UserMoneyLoader.this.onError(Integer.valueOf(json.optString("code")), message);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
					UserMoneyLoader.this.onError(ERROR_CODE, UserMoneyLoader.this.context.getString(R.string.data_parse_error));
				}
			}

			@Override
			protected void onFailure(String message) {
				Logger.error(message);
				UserMoneyLoader.this.onError(ERROR_CODE, UserMoneyLoader.this.context.getString(R.string.network_error));
			}

			@Override
			protected void onAuthExpired() {
				BaseApplication.getInstance().logout();
			}
		};
		request.setMethod(2);
		request.setUrl("http://service.example:8989/user/userMoney");
	}
	
	public void fetchUserMoney(String authToken){
		cancel();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token",authToken);
		request.setParams(params);
		request.executeAsync();
	}
	
	
	public void cancel() {
		request.cancelTask();
	}
	
	protected void onSuccess(JSONObject data, String successMsg) {};
	protected void onError(int code, String errorMsg) {};
}
