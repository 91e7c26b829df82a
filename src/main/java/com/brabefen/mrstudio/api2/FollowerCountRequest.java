/*
 * Asks how many followers a host has and passes the number to onFollowerCountLoaded. The raw reply
 * is read twice: as a Result for the code check, then as a JSONObject for the count.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;
import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;

/**
 * 主播粉丝数
 */
public class FollowerCountRequest extends HttpTask {
    public FollowerCountRequest(String hostId) {
        setUrl("http://api.example:8989/host/getHostFollowerCount");
        setMethod(2);
        Map<String, String> params = new HashMap<String, String>();
        params.put("hostId", hostId);
        setParams(params);
    }

    @Override
    protected void onStringResult(String result) {
        try {
            Result result1 = new Result(result);
            if (result1.getCode() == 0) {
                JSONObject object = new JSONObject(result);
                // The count is the top-level data field, read through JsonUtils.optInt with 0
                // given as the default.
                onFollowerCountLoaded(JsonUtils.optInt(object, "data", 0));
            } else {
                onError(result1.toString());
            }
        } catch (JSONException e) {
            onError(e.getMessage());
        }
    }

    protected void onFollowerCountLoaded(int count) {

    }
}
