package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.mrstudio.model.User;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class UserEditRequest {
	public static final int ERROR_CODE = -100;
	private HttpRequest request;
	/**
	 * Kept as a field, since the constructor parameter is not final and the inner class reads the
	 * error strings through it.
	 */
	private Context context;
	
	public UserEditRequest(Context context) {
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
						onEditSuccess(message);
					} else {
						onError(code, message);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
					onError(ERROR_CODE, UserEditRequest.this.context.getString(R.string.data_parse_error));
				}
			}

			@Override
			protected void onFailure(String message) {
				Logger.error(message);
				onError(ERROR_CODE, UserEditRequest.this.context.getString(R.string.network_error));
			}
			
			@Override
			protected void onAuthExpired() {
		    	BaseApplication.getInstance().logout();
		    }
		};
		
		request.setMethod(2);
		request.setUrl("http://service.example:8989/user/userEdit");
	}
	
	public void editUser(User user) {
		cancel();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", user.getUserId());
		// The gender is turned into text, so 1 becomes "1".
		params.put("sex", user.getGender() + "");
		// The header image URL is sent under the key bigPic; a null getter value is still put into
		// the map, since HashMap allows null values.
		params.put("bigPic", user.getHeaderUrl());
		params.put("nickName", user.getNickName());
		params.put("mobile", user.getMobile());
		params.put("email", user.getEmail());
		
		Logger.info(params.toString());
		request.setParams(params);
		request.executeAsync();
	}
	
	public void cancel() {
		request.cancelTask();
	}
	
	protected void onEditSuccess(String message) {
	}
	
	protected void onError(int code, String message) {
	}
}
