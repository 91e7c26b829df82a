/*
 * Fetches price and promotion details for one program. The constructor keeps the context as a
 * final parameter rather than a field and builds one HttpRequest. fetchProgramPrice cancels any
 * running task, sends appCode and programId, and runs the request asynchronously. A code-0 reply's
 * data object is parsed into one Promotion and passed to onSuccess.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.mrstudio.model.Promotion;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：获取节目价格
 */
public class ProgramPriceLoader {

	public static final int ERROR_CODE = -100;
	
	private HttpRequest request = null; 
	
	public ProgramPriceLoader(final Context context) {
		
		request = new HttpRequest() {
			@Override
			protected void onStringResult(String data) {
				try {
					Logger.debug(data);
					BossResult result = new BossResult(data);
					int code = result.getCode();
					String message = result.getMessage();
					if (code == 0) {// 请求数据成功
						JSONObject rootNode = result.getData();
						// If the Promotion constructor throws, the catch below reports ERROR_CODE
						// with the parse-error string.
						Promotion priceInfo = new Promotion(rootNode);//解析价格信息
						ProgramPriceLoader.this.onSuccess(priceInfo, message);
					}else{
						ProgramPriceLoader.this.onError(code, message);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
					ProgramPriceLoader.this.onError(ERROR_CODE, context.getString(R.string.data_parse_error));
				}
			}

			@Override
			protected void onFailure(String message) {
				// Network failures ignore the request's message and report the localized
				// network-error string.
				ProgramPriceLoader.this.onError(ERROR_CODE, context.getString(R.string.network_error));
			}

			@Override
			protected void onAuthExpired() {
				BaseApplication.getInstance().logout();
			}

		};
		request.setMethod(2);
		request.setUrl("http://service.example:8989//program/getPrice");
	}

	public void fetchProgramPrice(String programId) {
		cancel();
		Map<String, String> params = new HashMap<String,String>();
		params.put("appCode", "com.example.app");
		params.put("programId", programId);
		Logger.debug(params.toString());
		request.setParams(params);
		request.executeAsync();
	}
	
	public void cancel() {
		request.cancelTask();
	}
	
	/**
	 * Despite the name dataList, this receives a single Promotion, not a list.
	 */
	protected void onSuccess(Promotion dataList, String successMsg) {};
	protected void onError(int code, String errorMsg) {};
}
