/*
 * Reads the current online count for a program and passes it to onOnlineNum, or passes the server
 * message to onError.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;

public class LiveOnlineNumRequest extends HttpTask
{
  public LiveOnlineNumRequest(String programId)
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/user/getLiveOnlineNum");
    this.setMethod(2);
    
    Map<String, String> params = new HashMap<String, String>();
    params.put("programId", programId);
    
    this.setParams(params);
  }
  
  @Override
  protected void onStringResult(String json)
  {
    try
    {
      JSONObject jResult = new JSONObject(json);
      // The code text is converted to an int before the test, so the code must be numeric text
      // such as "0".
      int code = Integer.valueOf(jResult.optString("code"));
      
      // optInt gives 0 when data is absent or not numeric, so such a response reports a count of
      // 0.
      if(code == 0)
        this.onOnlineNum(jResult.optInt("data"));
      else
        this.onError(jResult.optString("message"));
    }catch(JSONException e)
    {
      this.onError(e.getMessage());
    }
  }
  
  protected void onOnlineNum(int onlineNum)
  {
    
  }
}
