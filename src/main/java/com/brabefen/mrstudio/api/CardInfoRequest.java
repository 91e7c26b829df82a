/*
 * Looks up the details of a card by its id and passes back the user id, money and order number the
 * server links to it. The constructor wires an anonymous HttpRequest whose callbacks parse the
 * reply into a BossResult and route it to onCardInfo or onError, both empty hooks for subclasses
 * to override. queryCardInfo drops any request still in flight before sending the new one, so only
 * the latest query's reply reaches the hooks.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardInfoRequest {
	/**
	 * Local code for failures that never produced a server code: a network failure or a reply that
	 * could not be parsed.
	 */
	public static final int ERROR_CODE = -100;
	private HttpRequest request;
	
	public CardInfoRequest(final Context context) {
		request = new HttpRequest() {
			@Override
			protected void onStringResult(String content) {
				try {
					Logger.info(content);
					BossResult result = new BossResult(content);
					int code = result.getCode();
					String message = result.getMessage();

					// Code 0 is success; any other server code goes to onError together with the
					// server's own message.
					if (code == 0) {
						JSONObject data = result.getData();
						// getString throws if userId, money or orderNo is missing, so an
						// incomplete success reply ends in the parse-error branch below instead of
						// calling onCardInfo.
						String userId = data.getString("userId");
						String money = data.getString("money");
						String orderNo = data.getString("orderNo");
						onCardInfo(userId, money, orderNo);
					} else {
						onError(code, message);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
					onError(ERROR_CODE, context.getString(R.string.data_parse_error));
				}
			}

			@Override
			protected void onFailure(String message) {
				onError(ERROR_CODE, context.getString(R.string.network_error));
			}
			
			@Override
			protected void onAuthExpired() {
		    	// An expired session logs the whole application out and calls neither hook.
		    	BaseApplication.getInstance().logout();
		    }
		};
		
		request.setMethod(2);
		request.setUrl("http://service.example:8989/user/getCardInfo");
	}
	
	public void queryCardInfo(String cardId) {
		// Cancelling first keeps a slow earlier reply from arriving after this one and overriding
		// it.
		cancel();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("cardId", cardId);
		
		request.setParams(params);
		request.executeAsync();
	}
	
	public void cancel() {
		request.cancelTask();
	}
	
	protected void onCardInfo(String userId, String money, String orderNo) {
	}
	
	protected void onError(int code, String message) {
	}
}
