/*
 * Asks whether the session user has booked a program and reports a boolean through onBookedResult.
 * It reads code and data straight from the JSON and passes the server's message to onError on
 * failure.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.ilive.session.UserSession;

public class HasProgramBookedRequest extends HttpTask
{
  public HasProgramBookedRequest(String userId, String programId)
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/user/hasProgramBooked");
    this.setMethod(2);
    
    // userId is not sent; the session token identifies the user
    Map<String, String> params = new HashMap<String, String>();
    params.put("token", UserSession.getInstance().getToken());
    params.put("programId", programId);
    
    this.setParams(params);
  }
  
  @Override
  protected void onStringResult(String json)
  {
    try
    {
      JSONObject jResult = new JSONObject(json);
      // Comparing the code as text lets both a numeric 0 and the string "0" pass, while an absent
      // code fails.
      if(jResult.optString("code").equals("0"))
      {
        // An absent or unreadable data field reads as not booked.
        boolean hasBooked = jResult.optBoolean("data");
        
        if(!hasBooked)
          this.onBookedResult(false);
        else
          this.onBookedResult(true);
      }else
        this.onError(jResult.optString("message"));
    }catch(JSONException e)
    {
      // The stack trace is printed first, so a parse failure shows in the log as well as reaching
      // onError.
      e.printStackTrace();
      this.onError(e.getMessage());
    }
  }
  
  protected void onBookedResult(boolean result)
  {
    
  }
}
