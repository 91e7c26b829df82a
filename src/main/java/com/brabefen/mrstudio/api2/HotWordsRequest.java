/*
 * Fetches hot search words for the app code and passes them as strings to onHotWords; a nonzero
 * code passes the server message to onError.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;

public class HotWordsRequest extends HttpTask
{
  public HotWordsRequest()
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/homepage/hotword");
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
      // The list is created before parsing so the branch for empty data can pass it on directly.
      ArrayList<String> hotWords = new ArrayList<String>();
      JSONObject jResult = new JSONObject(json);
      if(jResult.optString("code").equals("0"))
      {
        JSONArray jWords = jResult.optJSONArray("data");
        // Absent or non-array data yields an empty list rather than null.
        if(jWords == null)
          onHotWords(hotWords);
        else
        {
          for(int idx = 0; idx < jWords.length(); idx++)
            hotWords.add(jWords.getString(idx));
          onHotWords(hotWords);
        }
      }else
        this.onError(jResult.optString("message"));
    } catch(Exception e)
    {
      // Any exception, not only a JSON error, reaches onError here.
      this.onError(e.getMessage());
    }
  }
  
  protected void onHotWords(ArrayList<String> hotWords)
  {
    
  }
}
