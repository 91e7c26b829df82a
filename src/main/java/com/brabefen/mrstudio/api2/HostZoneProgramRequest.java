/*
 * Lists a host's zone programs, builds a Program from each element of data.programList, and calls
 * onHostZonePrograms with the result.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Program;

public class HostZoneProgramRequest extends HttpTask
{
  public HostZoneProgramRequest(String hostId)
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/admin/queryHostZoneProgram");
    this.setMethod(2);
    
    Map<String, String> params = new HashMap<String, String>();
    params.put("hostId", hostId);
    // status is fixed at 1, and only page 1 with pageSize 100 is requested.
    params.put("status", "1");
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
        ArrayList<Program> programs = new ArrayList<Program>();
        // When data is absent or is not an object, the chained call throws NullPointerException,
        // which is caught below and passed to onError.
        JSONArray jProgramArray = jResult.optJSONObject("data").optJSONArray("programList");
        // An absent programList yields an empty list.
        if(jProgramArray == null)
          onHostZonePrograms(programs);
        else
        {
          int count = jProgramArray.length();
          // Each element must be an object; one element that is not makes getJSONObject throw, and
          // the whole list gives way to onError.
          for(int idx = 0; idx < count; idx++)
            programs.add(new Program(jProgramArray.getJSONObject(idx)));
          
          onHostZonePrograms(programs);
        }
      }else
        this.onError(jResult.optString("message"));
    } catch(Exception e)
    {
      // The broad catch also covers any failure raised inside the Program constructor.
      this.onError(e.getMessage());
    }
  }
  
  protected void onHostZonePrograms(ArrayList<Program> programs)
  {
    
  }
}
