/*
 * Fetches the programs recommended alongside a given program and passes them as Program objects to
 * onRecommendedPrograms. The raw response is logged before parsing.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;
import com.brabefen.framework.util.Logger;
import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.Result;

public class ProgramRecommendRequest extends HttpTask
{
  public ProgramRecommendRequest(String programId)
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/program/queryProgramRecommend");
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
      Logger.log(json);
      Result result = new Result(json);
      if(result.getCode() == 0)
      {
        // programs stays null when data is null, when programList is absent, or when it is exactly
        // "[]", so callers must handle null.
        ArrayList<Program> programs = null;
        if(result.getData() != null)
        {
          JSONObject jData = new JSONObject(result.getData());
          
          // programList is read as a string, with null given as the fallback argument, and is then
          // parsed into an array below.
          String programList = JsonUtils.getString(jData, "programList", null);
          if(programList != null && !programList.equals("[]"))
          {
            programs = new ArrayList<Program>();
            // The programList text must be a JSON array of objects; anything else throws
            // JSONException and routes to onError.
            JSONArray jProgramArray = new JSONArray(programList);
            for(int idx = 0; idx < jProgramArray.length(); idx++)
              programs.add(new Program(jProgramArray.getJSONObject(idx)));
          }
        }
        
        this.onRecommendedPrograms(programs);
      }else{
        // On a nonzero code the Result's string form becomes the error text.
        this.onError(result.toString());
      }
    }catch(JSONException e)
    {
      this.onError(e.getMessage());
    }
  }
  
  protected void onRecommendedPrograms(ArrayList<Program> programs)
  {
    
  }
}
