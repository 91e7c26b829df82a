package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.BossResult;

import java.util.HashMap;
import java.util.Map;

public class CardUseRequest {
	public static final int ERROR_CODE = -100;
	private HttpRequest request;
	
	public CardUseRequest(final Context context) {
		request = new HttpRequest() {
			@Override
			protected void onStringResult(String content) {
				try {
					com.brabefen.framework.util.Logger.info(content);
					BossResult result = new BossResult(content);
					int code = result.getCode();
					String message = result.getMessage();

					if (code == 0) {
						// Success passes the code too, which here is always 0.
						onUseSuccess(code, message);
					} else {
						onUseFailure(code, message);
					}
				} catch (Exception e) {
					com.brabefen.framework.util.Logger.error(e.getMessage());
					onUseFailure(ERROR_CODE, context.getString(R.string.data_parse_error));
				}
			}

			@Override
			protected void onFailure(String message) {
				onUseFailure(ERROR_CODE, context.getString(R.string.network_error));
			}
			
			@Override
			protected void onAuthExpired() {
		    	BaseApplication.getInstance().logout();
		    }
		};
		
		request.setMethod(2);
		request.setUrl("http://service.example:8989/user/useCard");
	}
	
	/**
	 * The order number is turned into decimal text, so 12345 is sent as "12345". The session token
	 * is read at call time, so a token refreshed after construction is still used.
	 */
	public void useCard(String userId, long orderNo, String cardId, String cardPassword) {
		cancel();
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("userId", userId);
		params.put("token", UserSession.getInstance().getToken());
		params.put("orderNo", String.valueOf(orderNo));
		params.put("cardId", cardId);
		// The password parameter goes to the server under the key cardPasswd.
		params.put("cardPasswd", cardPassword);
		
		request.setParams(params);
		request.executeAsync();
	}
	
	public void cancel() {
		request.cancelTask();
	}
	
	protected void onUseSuccess(int code, String message) {
	}
	
	protected void onUseFailure(int code, String message) {
	}
}
