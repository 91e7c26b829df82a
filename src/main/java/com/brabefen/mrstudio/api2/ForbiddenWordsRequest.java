/*
 * Fetches the app's forbidden words and passes them as strings to onForbiddenWords, while server
 * errors and malformed JSON both go to onError. The constructor needs a Context only for the
 * AppInitializer.init call, which it makes before the parameters are set.
 */
package com.brabefen.mrstudio.api2;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.framework.util.AppInitializer;
import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;

public class ForbiddenWordsRequest extends HttpTask
{
  public ForbiddenWordsRequest(Context context)
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/common/queryForbinddenWords");
    this.setMethod(2);
    
    Map<String, String> params = new HashMap<String, String>();
    AppInitializer.init(context);
    params.put("appCode", "com.brabefen.ahstudio");
    
    this.setParams(params);
  }
  
  @Override
  protected void onStringResult(String json)
  {
    try
    {
      Result result = new Result(json);
      JSONObject jResult = new JSONObject(json);
      
      // Code 0 means success; any other code sends the Result's string form to onError.
      if(result.getCode() == 0)
      {
        JSONArray jWordsArray = jResult.optJSONArray("data");
        
        ArrayList<String> forbiddenWords = new ArrayList<String>();
        
        // optJSONArray returns null when data is absent or is not an array, and that case still
        // passes an empty list, so the hook always receives a list on success.
        if(jWordsArray == null)
          onForbiddenWords(forbiddenWords);
        else
        {
          // Words are added in array order.
          for(int idx = 0; idx < jWordsArray.length(); idx++)
            forbiddenWords.add(jWordsArray.getString(idx));
          
          onForbiddenWords(forbiddenWords);
        }
      }else{
        this.onError(result.toString());
      }
    } catch(JSONException e)
    {
      this.onError(e.getMessage());
    }
  }
  
  protected void onForbiddenWords(ArrayList<String> words)
  {
    
  }
}
