/*
 * Fetches a ranking of users for a program and live type, builds each entry into a User with
 * loadProfile and then loadWallet, and passes the list to onRanking. The request parameters are
 * logged before they are set.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.User;
import com.brabefen.framework.util.Logger;

public class LiveRankingRequest extends HttpTask
{
  public LiveRankingRequest(String programId, int liveType)
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/report/liveRanking");
    this.setMethod(2);
    
    Map<String, String> params = new HashMap<String, String>();
    params.put("programId", programId);
    // liveType is sent as decimal text, so 2 becomes "2". Only page 1 with pageSize 100 is
    // requested.
    params.put("liveType", "" + liveType);
    params.put("startPage", "1");
    params.put("pageSize", "100");
    
    Logger.log(params.toString());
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
        // getJSONObject, unlike the optJSONObject used in similar requests, throws JSONException
        // when data is absent or is not an object, so that case reaches onError with the parse
        // message.
        JSONArray jUserArray = jResult.getJSONObject("data").optJSONArray("userList");
        // An absent userList still gives an empty list.
        if(jUserArray == null)
          onRanking(users);
        else
        {
          int count = jUserArray.length();
          for(int idx = 0; idx < count; idx++)
          {
            JSONObject jUser = jUserArray.getJSONObject(idx);
            User user = new User();
            user.loadProfile(jUser);
            user.loadWallet(jUser);
            
            users.add(user);
          }
          
          onRanking(users);
        }
      }
      else
        this.onError(json);
    } catch(JSONException e)
    {
      this.onError(e.getMessage());
    }
  }
  
  protected void onRanking(ArrayList<User> users)
  {
    
  }
}
