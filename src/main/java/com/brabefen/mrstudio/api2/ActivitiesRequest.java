/*
 * Fetches all activities for a fixed appCode and turns each JSON entry into an Activity2.
 * onStringResult checks that code is "0", builds the list and passes it to onActivitiesLoaded for
 * a subclass to handle; otherwise it calls the inherited onError.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Activity2;

public class ActivitiesRequest extends HttpTask {
    public ActivitiesRequest() {
        setUrl("http://api.example:8989/app/getAllActivities");
        setMethod(2);
        Map<String, String> params = new HashMap<String, String>();
        params.put("appCode", "com.example.liveapp");
        setParams(params);
    }

    @Override
    protected void onStringResult(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            if (code.equals("0")) {
                ArrayList<Activity2> activities = new ArrayList<Activity2>();
                // A missing or non-array data field leaves the list empty rather than null, so
                // onActivitiesLoaded still runs on success.
                JSONArray data = object.optJSONArray("data");
                if (data != null) {
                    int count = data.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject data2 = data.getJSONObject(i);
                        activities.add(new Activity2(data2));
                    }
                }
                onActivitiesLoaded(activities);
            } else {
                // The whole response object, not just its message, is passed as the error text.
                onError(object.toString());
            }
        } catch (JSONException e) {
            onError(e.getMessage());
        }
    }

    protected void onActivitiesLoaded(ArrayList<Activity2> advs) {

    }
}
