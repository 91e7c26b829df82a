/*
 * Loads one host by id, passes a Host built from the data object to onHost, and sends failures to
 * onError.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.model.Result;

public class QueryHostRequest extends HttpTask
{
  public QueryHostRequest(String hostId)
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/host/queryHost");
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
      Result result = new Result(json);
      
      // Only code 0 builds a Host; any other code uses the Result's string form as the error text.
      if(result.getCode() == 0)
      {
        // data must be JSON object text, or JSONException routes the response to onError, so
        // onHost is called only with a constructed Host.
        JSONObject jHost = new JSONObject(result.getData());
        this.onHost(new Host(jHost));
      }else
        this.onError(result.toString());
    } catch(JSONException e)
    {
      this.onError(e.getMessage());
    }
  }
  
  protected void onHost(Host host)
  {
    
  }
}
