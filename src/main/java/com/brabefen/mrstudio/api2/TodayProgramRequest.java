/*
 * Fetches a host's program for today and passes it to onTodayPrograms wrapped in a list; a nonzero
 * code passes the server message to onError.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Program;

public class TodayProgramRequest extends HttpTask
{
  public TodayProgramRequest(String hostId)
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/admin/queryHostTodayProgram");
    this.setMethod(2);
    
    Map<String, String> params = new HashMap<String, String>();
    params.put("hostId", hostId);
    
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
        ArrayList<Program> todayPrograms = new ArrayList<Program>();
        
        // data is read as a single object, so the list holds at most one program, and absent or
        // non-object data gives an empty list rather than an error.
        JSONObject jProgram = jResult.optJSONObject("data");
        if(jProgram != null)
          todayPrograms.add(new Program(jProgram));
        
        this.onTodayPrograms(todayPrograms);
      }else
        this.onError(jResult.optString("message"));
    } catch(JSONException e)
    {
      // Reached when the response text itself cannot be parsed, or when the Program constructor
      // throws JSONException.
      this.onError(e.getMessage());
    }
  }
  
  protected void onTodayPrograms(ArrayList<Program> programs)
  {
    
  }
}
