package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.ArrayResult;
import com.brabefen.mrstudio.model.Carousel;
import com.brabefen.framework.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SliderListRequest {
	public static final int ERROR_CODE = -100;
	private HttpRequest request;

	public SliderListRequest(final Context context) {
		request = new HttpRequest() {
			@Override
			protected void onStringResult(String content) {
				try {
					Logger.info(content);
					ArrayResult result = new ArrayResult(content);
					int code = result.getCode();
					String message = result.getMessage();

					// This endpoint signals success with code 1, not 0 as in the other requests,
					// so a reply with code 0 is reported through onError.
					if (code == 1) {
						JSONArray data = result.getData();
						if (data != null) {
							List<Carousel> list = new ArrayList<Carousel>();
							for (int i = 0; i < data.length(); i++) {
								// A single bad entry throws and turns the whole reply into a parse
								// error.
								list.add(new Carousel(data.getJSONObject(i)));
							}

							onSlidersLoaded(list, message);
						} else {
							// A success without a data array still counts as loaded, with a null
							// list that callers must handle.
							onSlidersLoaded(null, message);
						}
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
				Logger.error(message);
				onError(ERROR_CODE, context.getString(R.string.network_error));
			}
			
			@Override
			protected void onAuthExpired() {
		    	BaseApplication.getInstance().logout();
		    }
		};
		
		request.setMethod(2);
		request.setUrl("http://media.example/jgl/web/mobile/app/getHBSliders");
	}

	public void loadSliders() {
		cancel();

		Map<String, String> params = new HashMap<String, String>();
		params.put("appCode", "com.example.app");

		Logger.info(params.toString());
		request.setParams(params);
		request.executeAsync();
	}

	public void cancel() {
		request.cancelTask();
	}

	protected void onSlidersLoaded(List<Carousel> data, String message) {
	}

	protected void onError(int code, String message) {
	}
}
