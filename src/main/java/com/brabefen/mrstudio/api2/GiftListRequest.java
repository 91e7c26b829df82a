/*
 * Loads the gifts available for a fixed appCode. onStringResult checks the Result code, parses its
 * data text as a JSON array and builds one Gift per element for onGiftsLoaded. Non-zero codes and
 * JSON errors go to onError.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Gift;
import com.brabefen.mrstudio.model.Result;

/**
 * 礼物列表
 */
public class GiftListRequest extends HttpTask {
    public GiftListRequest() {
        setUrl("http://api.example:8989/gift/getAvailableGifts");
        setMethod(2);
        Map<String, String> params = new HashMap<String, String>();
        params.put("appCode", "com.example.liveapp");
        setParams(params);
    }

    @Override
    protected void onStringResult(String result) {
        try {
            Result result1 = new Result(result);
            if (result1.getCode() == 0) {
                // gifts stays null when data is null or the array has zero elements. In both cases
                // onGiftsLoaded gets null instead of an empty list.
                ArrayList<Gift> gifts = null;
                if (result1.getData() != null) {
                    JSONArray giftArray = new JSONArray(result1.getData());
                    if (giftArray.length() > 0) {
                        gifts = new ArrayList<Gift>();

                        for (int i = 0; i < giftArray.length(); i++) {
                            // A non-object element makes getJSONObject throw. The reply then goes
                            // to onError and no gifts are delivered.
                            JSONObject object = giftArray.getJSONObject(i);
                            gifts.add(new Gift(object));
                        }
                    }
                }
                onGiftsLoaded(gifts);
            } else {
                onError(result1.toString());
            }
        } catch (JSONException e) {
            onError(e.getMessage());
        }
    }

    protected void onGiftsLoaded(ArrayList<Gift> gifts) {
    }
}
