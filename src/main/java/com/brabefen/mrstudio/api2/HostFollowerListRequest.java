/*
 * Fetches a host's followers and builds each entry into a User, filled by loadProfile and then
 * loadWallet, before passing the list to onFollowers.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.User;

public class HostFollowerListRequest extends HttpTask
{
  public HostFollowerListRequest(String hostId)
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/host/getHostFollowerList");
    this.setMethod(2);
    
    Map<String, String> params = new HashMap<String, String>();
    params.put("hostId", hostId);
    // sortBy is fixed at 1, and only one page is requested, page 1 with pageSize 100; no later
    // page is ever fetched.
    params.put("sortBy", "1");
    params.put("startPage", "1");
    params.put("pageSize", "100");
    
    this.setParams(params);
  }
  
  @Override
  protected void onStringResult(String json)
  {
    try
    {
      JSONObject jResult = new JSONObject(json);
      if(jResult.optString("code").equals("0"))
      {
        ArrayList<User> users = new ArrayList<User>();
        // When data is absent or is not an object, optJSONObject returns null and the chained call
        // throws NullPointerException, which the broad catch below routes to onError.
        JSONArray jUserArray = jResult.optJSONObject("data").optJSONArray("userList");
        // An absent userList gives an empty list, not null.
        if(jUserArray == null)
          onFollowers(users);
        else
        {
          int count = jUserArray.length();
          for(int idx = 0; idx < count; idx++)
          {
            JSONObject jUser = jUserArray.getJSONObject(idx);
            User user = new User();
            // Both loaders read the same entry object, so profile and wallet fields must sit side
            // by side in each element.
            user.loadProfile(jUser);
            user.loadWallet(jUser);
            
            users.add(user);
          }
          
          onFollowers(users);
        }
      }else
        this.onError(jResult.optString("message"));
    } catch(Exception e)
    {
      // Because Exception is caught rather than only JSONException, failures inside the User
      // loaders also land here, and the message passed on may be null.
      this.onError(e.getMessage());
    }
  }
  
  protected void onFollowers(ArrayList<User> users)
  {
    
  }
}
