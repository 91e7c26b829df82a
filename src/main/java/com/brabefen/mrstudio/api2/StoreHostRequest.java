/*
 * Loads the user's stored hosts, one page of up to 100, and turns each entry of data.hostList into
 * a Program. The body is parsed twice: as a Result, used only for the error text, and as a
 * JSONObject that supplies the code and the list. onStoreHostsLoaded receives the list and onError
 * gets failures.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.Result;

/**
 * 我的收藏
 */
public class StoreHostRequest extends HttpTask {
    //用户ID startPage 起始页码 pageSize  每页条数
    public StoreHostRequest(String userId, int startPage) {
        setUrl("http://api.example:8989/user/storeGet");
        setMethod(2);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        // startPage is sent as decimal text; for example, 3 becomes "3".
        params.put("startPage", startPage + "");
        params.put("pageSize", "100");
        setParams(params);
    }

    @Override
    protected void onStringResult(String result) {
        try {
            Result result1 = new Result(result);
            JSONObject object = new JSONObject(result);
            // code must be numeric text. A missing code gives "", and Integer.valueOf then throws
            // NumberFormatException, which the JSONException catch does not handle.
            int code = Integer.valueOf(object.optString("code"));
            if (code == 0) {
                ArrayList<Program> programs = new ArrayList<Program>();

                // A missing data object and a missing hostList both give null here, and then an
                // empty list for the callback.
                JSONArray hostList = object.optJSONObject("data") == null ? null : object.optJSONObject("data").optJSONArray("hostList");
                if (hostList == null) {
                    onStoreHostsLoaded(programs);
                } else {
                    for (int i = 0; i < hostList.length(); i++) {
                        JSONObject object2 = hostList.getJSONObject(i);
                        programs.add(new Program(object2));
                    }
                    onStoreHostsLoaded(programs);
                }
            } else {
                onError(result1.toString());
            }
        } catch (JSONException e) {
            onError(e.getMessage());
        }

    }

    protected void onStoreHostsLoaded(ArrayList<Program> programs) {

    }
}
