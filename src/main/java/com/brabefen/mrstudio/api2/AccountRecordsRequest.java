/*
 * Requests one page of account records using the session token and turns the reply into Bill
 * objects. The constructor sends the token, the page index and a fixed page size of 100.
 * onStringResult parses the body and passes the list to onAccountRecordsLoaded, which a subclass
 * overrides; failures go to the inherited onError.
 */
package com.brabefen.mrstudio.api2;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Bill;

public class AccountRecordsRequest extends HttpTask {

    /**
     * @param pageIndex 页码
     */
    public AccountRecordsRequest(String userId, int pageIndex) {
        setUrl("http://api.example:8989/user/accountRecords");
        setMethod(2);
        Map<String, String> params = new HashMap<String, String>();
        // The token is read from the UserSession singleton when the request is built, not when the
        // reply arrives.
        params.put("token", UserSession.getInstance().getToken());
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", "100");
        setParams(params);
    }

    @Override
    protected void onStringResult(String result) {
        Log.i("data" , result);
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            if (code.equals("0")) {
                ArrayList<Bill> details = new ArrayList<Bill>();
                // The list sits two levels deep, at data.data. A missing outer data object makes
                // getJSONObject throw, which ends in onError. A missing inner array only gives
                // null.
                JSONArray recordlist = object.getJSONObject("data").optJSONArray("data");

                // A null list still fires the callback, with an empty list, so a code of "0"
                // always reaches onAccountRecordsLoaded.
                if(recordlist == null){
                    onAccountRecordsLoaded(details);
                }else{
                    for (int i =0 ; i < recordlist.length() ; i++) {
                        details.add(new Bill(recordlist.getJSONObject(i)));
                    }
                    onAccountRecordsLoaded(details);
                }
            } else {
                onError(object.optString("message"));
            }
        } catch (JSONException e) {
            onError(e.getMessage());
        }
    }

    protected void onAccountRecordsLoaded(ArrayList<Bill> details) {
    }
}
