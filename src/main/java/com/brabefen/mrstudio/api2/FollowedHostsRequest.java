/*
 * Fetches the hosts a user follows and turns each entry of data.hostList into a Host. The
 * constructor sends only the userId. onStringResult checks the Result code, parses data as a JSON
 * object and hands the list to onFollowedHostsLoaded. A non-zero code or a JSON parse error goes
 * to onError instead.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.model.Result;

public class FollowedHostsRequest extends HttpTask {
    public FollowedHostsRequest(String userId) {
        setUrl("http://api.example:8989/host/getUserFollowedHostList");
        setMethod(2);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        setParams(params);
    }

    @Override
    protected void onStringResult(String result) {
        try {
            Result result1 = new Result(result);
            if (result1.getCode() == 0) {
                // The list starts empty. Each of the three success paths (no data, no hostList, a
                // filled hostList) passes it on, so an override always gets a non-null list.
                ArrayList<Host> hosts = new ArrayList<Host>();
                if (result1.getData() != null) {
                    JSONObject data = new JSONObject(result1.getData());
                    JSONArray hostList = data.optJSONArray("hostList");
                    if (hostList == null) {
                        onFollowedHostsLoaded(hosts);
                    } else {
                        int count = hostList.length();
                        for (int i = 0; i < count; i++) {
                            // getJSONObject throws if an entry is not an object. The catch then
                            // reports it through onError, and no partial list is delivered.
                            JSONObject hostObject = hostList.getJSONObject(i);
                            hosts.add(new Host(hostObject));
                        }
                        onFollowedHostsLoaded(hosts);
                    }
                } else {
                    onFollowedHostsLoaded(hosts);
                }
            } else {
                onError(result1.toString());
            }
        } catch (JSONException e) {
            onError(e.getMessage());
        }
    }

    protected void onFollowedHostsLoaded(ArrayList<Host> hosts) {

    }
}
