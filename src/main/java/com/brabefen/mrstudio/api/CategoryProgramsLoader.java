/*
 * Fetches recommended categories with their programs for one category id and hands them to
 * callbacks that do nothing unless a subclass overrides them. The constructor builds one
 * HttpRequest with a fixed method and endpoint. fetchCategoryPrograms cancels any running task,
 * sets the parameters and runs the request asynchronously. The reply is parsed into Classify
 * objects and routed to onSuccess or onError.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Classify;
import com.brabefen.mrstudio.model.ArrayResult;
import com.brabefen.framework.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：获取推荐分类和节目列表
 */
public class CategoryProgramsLoader {

	/**
	 * Code passed to onError for local parse or network failures, as opposed to codes returned by
	 * the server.
	 */
	public static final int ERROR_CODE = -100;
	
	private Context context = null;
	
	private HttpRequest request = null; 
	
	public CategoryProgramsLoader(Context context) {
		this.context = context;
		request = new HttpRequest() {
			@Override
			protected void onStringResult(String data) {
				try {
					Logger.debug(data);
					ArrayResult result = new ArrayResult(data);
					int code = result.getCode();
					String message = result.getMessage();
					// Only code 0 counts as success; any other code is passed to onError together
					// with the server's own message.
					if (code == 0) {//成功
						JSONArray rcmdList = result.getData();
						if (rcmdList != null) {//有结果，没有错误
							List<Classify> rcmdCategories = new ArrayList<Classify>();
							for (int i = 0; i < rcmdList.length(); i++) {
								JSONObject rcmdCategoryNode = rcmdList.getJSONObject(i);
								Classify rcmdCategory = new Classify(rcmdCategoryNode);//初始化推荐分类
								rcmdCategories.add(rcmdCategory);//添加到推荐分类列表
							}
							CategoryProgramsLoader.this.onSuccess(rcmdCategories, message);
						} else {//没有结果，没有错误
							// A success reply without a data array still reports success, with a
							// null list, so onSuccess overrides must handle null.
							CategoryProgramsLoader.this.onSuccess(null, message);
						}
					} else {//有错误
						CategoryProgramsLoader.this.onError(code, message);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
					CategoryProgramsLoader.this.onError(ERROR_CODE, CategoryProgramsLoader.this.context.getString(R.string.data_parse_error));
				}
			}

			@Override
			protected void onFailure(String message) {
				CategoryProgramsLoader.this.onError(ERROR_CODE, CategoryProgramsLoader.this.context.getString(R.string.network_error));
			}

			@Override
			protected void onAuthExpired() {
				// An expired session logs the user out, and neither onSuccess nor onError is
				// called.
				BaseApplication.getInstance().logout();
			}

		};
		request.setMethod(2);
		request.setUrl("http://portal.example:8090/user/getCategoryClassesAndPrograms");
	}

	public void fetchCategoryPrograms(String categoryId) {
		cancel();
		Map<String, String> params = new HashMap<String,String>();
		params.put("categoryId", categoryId);
		// Asks for eight programs per category, sent as the string "8".
		params.put("programCount", 8+ "");
		Logger.debug(params.toString());
		request.setParams(params);
		request.executeAsync();
	}
	
	public void cancel() {
		request.cancelTask();
	}
	
	protected void onSuccess(List<Classify> dataList, String successMsg) {};
	protected void onError(int code, String errorMsg) {};
}
