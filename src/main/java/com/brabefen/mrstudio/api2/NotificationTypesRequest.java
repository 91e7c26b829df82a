/*
 * Fetches every notification type from the notification service, builds a GiftType from each
 * entry, and passes the list to onNotificationTypes. No request parameters are set.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.GiftType;
import com.brabefen.mrstudio.model.Result;

public class NotificationTypesRequest extends HttpTask
{
  public NotificationTypesRequest()
  {
    super();
    
    this.setUrl("http://notify.example/jgl/web/mobile/app/getAllNotificationTypes");
    this.setMethod(2);
  }
  
  @Override
  protected void onStringResult(String json)
  {
    try
    {
      Result result = new Result(json);
      // This service signals success with code 1, not the code 0 that most requests in this
      // package test for.
      if(result.getCode() == 1)
      {
        // The list stays null when data is null or exactly "[]", so the hook must handle null.
        ArrayList<GiftType> notificationTypes = null;
        
        if(result.getData() != null && !result.getData().equals("[]"))
        {
          notificationTypes = new ArrayList<GiftType>();
          
          // data must be array text and each element an object, or JSONException sends the
          // response to onError.
          JSONArray jArray = new JSONArray(result.getData());
          for(int idx = 0; idx < jArray.length(); idx++)
          {
            JSONObject jType = jArray.getJSONObject(idx);
            notificationTypes.add(new GiftType(jType));
          }
        }
        
        this.onNotificationTypes(notificationTypes);
      }else
        this.onError(result.toString());
    }catch(JSONException e)
    {
      this.onError(e.getMessage());
    }
  }
  
  protected void onNotificationTypes(ArrayList<GiftType> types)
  {
    
  }
}
