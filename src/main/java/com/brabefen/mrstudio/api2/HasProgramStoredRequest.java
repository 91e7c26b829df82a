/*
 * Asks whether a user has stored a program and reports a boolean through onStoredResult. Unlike
 * the neighbouring boolean queries, the answer comes from a hasStored field inside a data object
 * rather than from data itself.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;
import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;

public class HasProgramStoredRequest extends HttpTask
{
  public HasProgramStoredRequest(String userId, String programId)
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/user/hasProgramStored");
    this.setMethod(2);
    
    Map<String, String> params = new HashMap<String, String>();
    params.put("userId", userId);
    params.put("programId", programId);
    
    this.setParams(params);
  }
  
  @Override
  protected void onStringResult(String json)
  {
    try
    {
      Result result = new Result(json);
      if(result.getCode() == 0)
      {
        // data must be JSON object text, or JSONException sends the response to onError.
        JSONObject jData = new JSONObject(result.getData());
        int hasStored = JsonUtils.getInt(jData, "hasStored", 0);
        
        // Any nonzero hasStored counts as stored: 1 or 2 both give true, and 0 gives false.
        if(hasStored == 0)
          this.onStoredResult(false);
        else
          this.onStoredResult(true);
      }else
        this.onError(result.toString());
    }catch(JSONException e)
    {
      this.onError(e.getMessage());
    }
  }
  
  protected void onStoredResult(boolean result)
  {
    
  }
}
