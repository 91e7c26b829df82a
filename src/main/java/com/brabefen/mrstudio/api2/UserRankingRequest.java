/*
 * Fetches the first page of the user ranking, up to 100 entries, and builds one User per entry of
 * data.userList. onStringResult checks the Result code, parses its data text as an object and
 * passes the users to onRankingLoaded. Non-zero codes and JSON errors go to onError.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;
import com.brabefen.mrstudio.model.User;

public class UserRankingRequest extends HttpTask{
    public UserRankingRequest(){
        setUrl("http://api.example:8989/host/getUserRankingList");
        setMethod(2);
        Map<String, String> params = new HashMap<String, String>();
        params.put("startPage", "1");
        params.put("pageSize", "100");
        setParams(params);
    }

    @Override
    protected void onStringResult(String result) {
        try {
            Result result1 = new Result(result);
            if (result1.getCode() == 0) {
                ArrayList<User> users = new ArrayList<User>();
                JSONObject object = new JSONObject(result1.getData());

                JSONArray userList = object.optJSONArray("userList");
                // A missing userList gives the callback an empty, non-null list.
                if(userList == null){
                    onRankingLoaded(users);
                }else{
                    int count = userList.length();
                    for (int i = 0; i < count; i++) {
                        // Each entry feeds both loadProfile and loadWallet on the same fresh User,
                        // so both read from one JSON object.
                        JSONObject data = userList.optJSONObject(i);
                        User user = new User();
                        user.loadProfile(data);
                        user.loadWallet(data);
                        users.add(user);
                    }
                    onRankingLoaded(users);
                }
            } else {
                onError(result1.toString());
            }
        } catch (JSONException e) {
            onError(e.getMessage());
        }
    }

    protected void onRankingLoaded(ArrayList<User> users){

    }
}
