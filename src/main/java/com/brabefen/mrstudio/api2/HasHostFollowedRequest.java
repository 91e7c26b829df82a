/*
 * Asks whether a user follows a host, sending both ids together with the session token from
 * UserSession, and reports a boolean through onFollowedResult.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Result;

public class HasHostFollowedRequest extends HttpTask
{
  public HasHostFollowedRequest(String userId, String hostId)
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/user/hasHostFollowed");
    this.setMethod(2);
    
    Map<String, String> params = new HashMap<String, String>();
    params.put("userId", userId);
    params.put("hostId", hostId);
    params.put("token", UserSession.getInstance().getToken());
    
    this.setParams(params);
  }

  @Override
  protected void onStringResult(String json)
  {
    try
    {
      // The Result is used only to supply the error text when the code is not 0.
      Result result = new Result(json);
      JSONObject jResult = new JSONObject(json);
      // optString turns a numeric 0 into the text "0", so a code sent as a number or as text both
      // pass; an absent code becomes an empty string and fails.
      if(jResult.optString("code").equals("0"))
      {
        // optBoolean gives false when data is absent or cannot be read as a boolean, so such a
        // response reads as not followed.
        boolean hasFollowed = jResult.optBoolean("data");
        
        if(!hasFollowed)
          this.onFollowedResult(false);
        else
          this.onFollowedResult(true);
      }else
        this.onError(result.toString());
    }catch(JSONException e)
    {
      this.onError(e.getMessage());
    }
  }
  
  protected void onFollowedResult(boolean result)
  {
    
  }
}
