/*
 * Fetches one page of programs for a class id and sort order and passes them as Program objects to
 * onMorePrograms. Callers move through the results by choosing startPage.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.Result;

public class MoreProgramsRequest extends HttpTask
{
  public MoreProgramsRequest(String classId, String sortBy, int startPage)
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/program/getMorePrograms");
    this.setMethod(2);
    
    Map<String, String> params = new HashMap<String, String>();
    params.put("classId", classId);
    params.put("sortBy", sortBy);
    params.put("startPage", "" + startPage);
    // The caller picks the page, but pageSize is fixed at 20.
    params.put("pageSize", "" + 20);
    
    this.setParams(params);
  }
  
  @Override
  protected void onStringResult(String json)
  {
    try
    {
      // The Result is built only to supply the error text; the success path reads the raw JSON
      // directly.
      Result result = new Result(json);
      JSONObject jResult = new JSONObject(json);
      
      // The code is converted to an int before the test, so it must be numeric text.
      int code = Integer.valueOf(jResult.optString("code"));
      if(code == 0)
      {
        ArrayList<Program> programs = new ArrayList<Program>();
        // Absent or non-object data throws JSONException and goes to onError, while an absent
        // programList gives an empty list.
        JSONArray jProgramArray = jResult.getJSONObject("data").optJSONArray("programList");
        if(jProgramArray == null)
          onMorePrograms(programs);
        else
        {
          for(int idx = 0; idx < jProgramArray.length(); idx++)
            programs.add(new Program(jProgramArray.getJSONObject(idx)));
          
          onMorePrograms(programs);
        }
      }else{
        this.onError(result.toString());
      }
    } catch(JSONException e)
    {
      this.onError(e.getMessage());
    }
  }
  
  protected void onMorePrograms(ArrayList<Program> programs)
  {
    
  }
}
