package com.brabefen.mrstudio.api;

import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Details;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RechargeRecordRequest {
	private HttpRequest request;
	
	public RechargeRecordRequest() {
		request = new HttpRequest() {
			@Override
			protected void onStringResult(String content) {
				try {
					Logger.info(content);
					JSONObject json = new JSONObject(content);
					// The result is ignored; the call only requires a code field, because a
					// missing one throws and is sent to onFailure with the exception message.
					json.getString("code");
					String message = json.optString("message");
					
					onRechargeRecorded(message);
				} catch (Exception e) {
					// This sends the exception message, not the reply, so the JSON parse in
					// onFailure fails and onError gets -100 with that message.
					onFailure(e.getMessage());
				}
			}

			@Override
			protected void onFailure(String content) {
				try {
					Logger.error(content);
					JSONObject json = new JSONObject(content);
					int code = json.getInt("code");
					String message = json.optString("message");
					onError(code, message);
				} catch (Exception e) {
					// Text that is not JSON with an integer code, such as a plain network error,
					// is passed on unchanged with -100.
					onError(-100, content);
				}
			}
			
			@Override
			protected void onAuthExpired() {
		    	BaseApplication.getInstance().logout();
		    }
		};
		
		request.setMethod(2);
		request.setUrl("http://service.example:8989/pay/recordUserRecharge");
	}
	
	public void recordRecharge(Details details) {
		cancel();
		
		Map<String, String> params = new HashMap<String, String>();
		// The Details getters map to fields as written: name to amount, value to coin, key to
		// orderNo, extra to remark, note to source and label to userId.
		params.put("amount", details.getName());
		params.put("coin", details.getValue());
		params.put("orderNo", details.getKey());
		params.put("remark", details.getExtra());
		params.put("source", details.getNote());
		params.put("userId", details.getLabel());
		
		Logger.info(params.toString());
		request.setParams(params);
		request.executeAsync();
	}
	
	public void cancel() {
		request.cancelTask();
	}
	
	protected void onRechargeRecorded(String message) {
	}
	
	protected void onError(int code, String message) {
	}
}
