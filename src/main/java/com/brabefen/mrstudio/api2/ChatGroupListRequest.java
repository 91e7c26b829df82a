/*
 * Loads the chat group ids of one host. onStringResult wraps the body in Result; on code 0 it
 * reads the data text as a JSON array of strings and hands the ids to onChatGroupsLoaded. Other
 * codes and JSON parse errors go to onError.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;

/**
 * 获取聊天室
 */
public class ChatGroupListRequest extends HttpTask {
    public ChatGroupListRequest(String hostId) {
        setUrl("http://api.example:8989/host/getChatGroupList");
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
                // The list stays null, not empty, when data is absent or is the literal text "[]",
                // so an override of onChatGroupsLoaded must check for null.
                ArrayList<String> groupIds = null;
                if (result1.getData() != null && !result1.getData().equals("[]")) {
                    groupIds = new ArrayList<String>();
                    JSONArray ids = new JSONArray(result1.getData());
                    for (int i = 0; i < ids.length(); i++) {
                        // Ids are added in the same order as the JSON array.
                        String id = ids.getString(i);
                        groupIds.add(id);
                    }
                }
                onChatGroupsLoaded(groupIds);
            } else {
                onError(result1.toString());
            }
        } catch (JSONException e) {
            onError(e.getMessage());
        }
    }

    protected void onChatGroupsLoaded(ArrayList<String> groupIds) {
    }
}
