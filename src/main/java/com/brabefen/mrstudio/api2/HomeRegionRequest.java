/*
 * Fetches the home page region list for a fixed appCode and turns it into City objects. The body
 * is parsed twice: once as a Result for the code check, and once as a JSONObject whose top-level
 * data array holds the cities. The list goes to onHomeRegionsLoaded and errors go to onError.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.City;
import com.brabefen.mrstudio.model.Result;

/**
 * 首页区域
 */
public class HomeRegionRequest extends HttpTask {
    public HomeRegionRequest() {
        setUrl("http://api.example:8989/homepage/getRegionInfo");
        setMethod(2);
        Map<String, String> params = new HashMap<String, String>();
        params.put("appCode", "com.example.liveapp");
        setParams(params);
    }

    @Override
    protected void onStringResult(String result) {
        try {
            Result result1 = new Result(result);
            JSONObject object = new JSONObject(result);
            if (result1.getCode() == 0) {
                ArrayList<City> cities = new ArrayList<City>();
                JSONArray cityArray = object.optJSONArray("data");
                // A missing or non-array data field gives the callback an empty, non-null list.
                if (cityArray == null) {
                    onHomeRegionsLoaded(cities);
                } else {
                    for (int i = 0; i < cityArray.length(); i++) {
                        // A non-object entry makes getJSONObject throw, so the whole reply goes to
                        // onError.
                        JSONObject object2 = cityArray.getJSONObject(i);
                        cities.add(new City(object2));
                    }
                    onHomeRegionsLoaded(cities);
                }
            } else {
                onError(result1.toString());
            }
        } catch (JSONException e) {
            onError(e.getMessage());
        }

    }

    protected void onHomeRegionsLoaded(ArrayList<City> cities) {

    }
}
