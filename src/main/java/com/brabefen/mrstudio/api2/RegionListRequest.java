/*
 * Loads the categories under one region from a separate catalog host, sending a fixed appId and
 * the region id. onStringResult checks the Result code, reads data as an object, takes its
 * regionList and builds one Category per element for onRegionsLoaded. Other codes and JSON errors
 * go to onError.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;
import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Category;
import com.brabefen.mrstudio.model.Result;

/**
 * 获取区域列表
 */
public class RegionListRequest extends HttpTask {
    public RegionListRequest(String regionId) {
        setUrl("http://catalog.example:8090/user/getCategoryInfo");
        setMethod(2);
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", "com.example.liveapp");
        params.put("regionId", regionId);
        setParams(params);
    }

    @Override
    protected void onStringResult(String result) {
        try {
            Result result1 = new Result(result);
            if (result1.getCode() == 0) {
                // regions is null, not empty, when data is null, when regionList is missing, or
                // when it is the text "[]". An override of onRegionsLoaded must handle null.
                ArrayList<Category> regions = null;
                if (result1.getData() != null) {
                    JSONObject dataObject = new JSONObject(result1.getData());
                    // regionList is read as text, with null passed as the default, and then parsed
                    // again as a JSONArray. That is why the "[]" check compares strings.
                    String regionList = JsonUtils.optString(dataObject, "regionList", null);
                    if (regionList != null && !regionList.equals("[]")) {
                        regions = new ArrayList<Category>();
                        JSONArray regionArray = new JSONArray(regionList);
                        for (int i = 0; i < regionArray.length(); i++) {
                            JSONObject object = regionArray.getJSONObject(i);
                            regions.add(new Category(object));
                        }
                    }
                }
                onRegionsLoaded(regions);
            } else {
                onError(result1.toString());
            }
        } catch (JSONException e) {
            onError(e.getMessage());
        }
    }

    protected void onRegionsLoaded(ArrayList<Category> regions) {
    }
}
