/*
 * Loads every landing page for the app, turns each element of the data array into a Guide, and
 * passes the list to onLandingPages.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Guide;
import com.brabefen.mrstudio.model.Result;

public class LandingPagesRequest extends HttpTask
{
  public LandingPagesRequest()
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/app/getAllLandingPages");
    this.setMethod(2);
    
    Map<String, String> params = new HashMap<String, String>();
    params.put("appCode", "com.brabefen.ahstudio");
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
        // guides stays null when data is null or exactly "[]", so the hook must accept null as
        // well as a filled list.
        ArrayList<Guide> guides = null;
        
        // The emptiness test is a plain string comparison: data written as "[ ]" with a space
        // skips it, gets parsed, and yields an empty list instead of null.
        if(result.getData() != null && !result.getData().equals("[]"))
        {
          guides = new ArrayList<Guide>();
          
          // data must hold JSON array text, and each element must be an object, or JSONException
          // sends the response to onError.
          JSONArray jNoticeArray = new JSONArray(result.getData());
          for(int idx = 0; idx < jNoticeArray.length(); idx++)
            guides.add(new Guide(jNoticeArray.getJSONObject(idx)));
        }
        
        this.onLandingPages(guides);
      }else{
        this.onError(result.toString());
      }
    }catch(JSONException e)
    {
      this.onError(e.getMessage());
    }
  }
  
  protected void onLandingPages(ArrayList<Guide> guides)
  {
    
  }
}
