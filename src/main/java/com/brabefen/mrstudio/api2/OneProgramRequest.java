/*
 * Fetches one program by id and reports both success and failure through onProgram, together with
 * the server message.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.Result;

public class OneProgramRequest extends HttpTask
{
  public OneProgramRequest(String programId)
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/host/queryOneProgram");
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
      Result result = new Result(json);
      Program program = null;
      // On a nonzero code, or when data is null, program stays null and the message is still
      // delivered, so callers detect failure by the null program. onError is reached only when the
      // text cannot be parsed.
      if(result.getCode() == 0 && result.getData() != null)
      {
        JSONObject jData = new JSONObject(result.getData());
        program = new Program(jData);
      }
      
      this.onProgram(program, result.getMessage());
    }catch(JSONException e)
    {
      this.onError(e.getMessage());
    }
  }

  protected void onProgram(Program program, String message)
  {
    
  }
}
