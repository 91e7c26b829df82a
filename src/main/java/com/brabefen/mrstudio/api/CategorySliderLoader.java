/*
 * Fetches the advertising slider items for one category and hands them to overridable callbacks.
 * One HttpRequest is built in the constructor with a fixed method and endpoint.
 * fetchCategorySliders cancels any running task, sets appId and categoryId and runs the request
 * asynchronously. The reply is parsed as a BossResult whose data object holds the items under
 * itemList, and each item is turned into a Carousel.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.mrstudio.model.Carousel;
import com.brabefen.framework.util.JsonUtils;
import com.brabefen.framework.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：获取推荐分类广告幻灯
 */
public class CategorySliderLoader {

	public static final int ERROR_CODE = -100;
	
	private Context context = null;
	
	private HttpRequest request = null; 
	
	public CategorySliderLoader(Context context) {
		this.context = context;
		request = new HttpRequest() {
			@Override
			protected void onStringResult(String data) {
				try {
					Logger.debug(data);
					BossResult result = new BossResult(data);
					int code = result.getCode();
					String message = result.getMessage();
					if (code == 0) {//成功
						// optJSONArray falls back to null, so a missing itemList is not an error
						// but leads to onSuccess with a null list.
						JSONArray rcmdList = JsonUtils.optJSONArray(result.getData(), "itemList",(JSONArray)null);
						if (rcmdList != null) {//有结果，没有错误
							List<Carousel> rcmdSliders = new ArrayList<Carousel>();
							for (int i = 0; i < rcmdList.length(); i++) {
								JSONObject rcmdSliderNode = rcmdList.getJSONObject(i);
								Carousel rcmdSlider = new Carousel(rcmdSliderNode);//初始化广告幻灯
								rcmdSliders.add(rcmdSlider);//添加到广告幻灯列表
							}
							CategorySliderLoader.this.onSuccess(rcmdSliders, message);
						} else {//没有结果，没有错误
							CategorySliderLoader.this.onSuccess(null, message);
						}
					} else {//有错误
						CategorySliderLoader.this.onError(code, message);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
					CategorySliderLoader.this.onError(ERROR_CODE, CategorySliderLoader.this.context.getString(R.string.data_parse_error));
				}
			}

			@Override
			protected void onFailure(String message) {
				CategorySliderLoader.this.onError(ERROR_CODE, CategorySliderLoader.this.context.getString(R.string.network_error));
			}

			@Override
			protected void onAuthExpired() {
				// Session expiry logs the user out without calling onError.
				BaseApplication.getInstance().logout();
			}

		};
		request.setMethod(2);
		request.setUrl("http://portal.example:8090/user/getCategorySlider");
	}

	/**
	 * Cancelling first lets the shared request be reused; its parameters are replaced on each
	 * call.
	 */
	public void fetchCategorySliders(String categoryId) {
		cancel();
		Map<String, String> params = new HashMap<String,String>();
		params.put("appId", "com.example.app");
		params.put("categoryId", categoryId);
		Logger.debug(params.toString());
		request.setParams(params);
		request.executeAsync();
	}
	
	public void cancel() {
		request.cancelTask();
	}
	
	protected void onSuccess(List<Carousel> dataList, String successMsg) {};
	protected void onError(int code, String errorMsg) {};
}
