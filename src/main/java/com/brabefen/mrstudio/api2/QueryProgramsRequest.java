/*
 * Requests one page of a host's programs of a given type and passes the entries as Program objects
 * to onPrograms, or the Result's string form to onError.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;
import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.Result;

public class QueryProgramsRequest extends HttpTask
{
  public QueryProgramsRequest(String hostId, int programType, int startPage, int length)
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/host/queryPrograms");
    this.setMethod(2);
    
    Map<String, String> params = new HashMap<String, String>();
    params.put("hostId", hostId);
    params.put("programType", "" + programType);
    params.put("startPage", "" + startPage);
    // The page size goes under the key length, not pageSize as in the other paged requests here,
    // and available is set to 1 on every call.
    params.put("length", "" + length);
    params.put("available", "" + 1);
    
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
        String programList = JsonUtils.getString(jData, "programList", null);
        
        // programs stays null when programList is absent or exactly "[]", so onPrograms must
        // accept null; "[ ]" with a space instead parses to an empty list.
        ArrayList<Program> programs = null;
        
        if(programList != null && !programList.equals("[]"))
        {
          programs = new ArrayList<Program>();
          
          // Every element must be an object, because one bad element sends the whole page to
          // onError.
          JSONArray jPrograms = new JSONArray(programList);
          for(int idx = 0; idx < jPrograms.length(); idx++)
            programs.add(new Program(jPrograms.getJSONObject(idx)));
        }
        
        this.onPrograms(programs);
      }else{
        this.onError(result.toString());
      }
    } catch(JSONException e)
    {
      this.onError(e.getMessage());
    }
  }
  
  protected void onPrograms(ArrayList<Program> programs)
  {
    
  }
}
