package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserQueryRequest {
	public static final int ERROR_CODE = -100;
	private HttpRequest request;
	private Context context;
	
	public UserQueryRequest(Context context) {
		this.context = context;
		
		request = new HttpRequest() {
			@Override
			protected void onStringResult(String content) {
				try {
					Logger.info(content);
					BossResult result = new BossResult(content);
					int code = result.getCode();
					String message = result.getMessage();

					if (code == 0) {
						// The data object is passed through unparsed; reading its fields is up to
						// the subclass.
						JSONObject data = result.getData();
						onUserInfo(data, message);
					} else {
						onError(code, message);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
					onError(ERROR_CODE, UserQueryRequest.this.context.getString(R.string.data_parse_error));
				}
			}

			@Override
			protected void onFailure(String message) {
				Logger.error(message);
				onError(ERROR_CODE, UserQueryRequest.this.context.getString(R.string.network_error));
			}
		};
		
		request.setMethod(2);
		request.setUrl("http://service.example:8989/user/queryUser");
	}
	
	public void queryUser(String userId) {
		cancel();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		// The token is read from UserSession at send time; if no one is signed in, whatever it
		// returns is sent as is.
		params.put("token", UserSession.getInstance().getToken());
		params.put("appCode", "com.example.app");
		
		request.setParams(params);
		request.executeAsync();
	}
	
	public void cancel() {
		request.cancelTask();
	}
	
	protected void onUserInfo(JSONObject data, String message) {
	}
	
	protected void onError(int code, String message) {
	}
}
