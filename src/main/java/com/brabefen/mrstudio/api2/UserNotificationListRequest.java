/*
 * Requests a user's notifications of one type from the notification service and reports them
 * through onNotifications; this service signals success with code 1.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Message2;
import com.brabefen.mrstudio.model.Result;

public class UserNotificationListRequest extends HttpTask
{
  public UserNotificationListRequest(String userId, String notificationTypeId)
  {
    super();
    
    this.setUrl("http://notify.example/jgl/web/mobile/app/getUserNotificationList");
    this.setMethod(2);
    
    Map<String, String> params = new HashMap<String, String>();
    params.put("userId", userId);
    // The type id is sent under the key typeId.
    params.put("typeId", notificationTypeId);
    
    this.setParams(params);
  }
  
  @Override
  protected void onStringResult(String json)
  {
    try
    {
      Result result = new Result(json);
      
      if(result.getCode() == 1)
      {
        // notifications stays null when data is null or exactly "[]", and otherwise becomes a
        // list, so callers can tell the case with no data by the null.
        ArrayList<Message2> notifications = null;
        
        if(result.getData() != null && !result.getData().equals("[]"))
        {
          notifications = new ArrayList<Message2>();
          
          // entries are read but not converted, so the list stays empty
          JSONArray jArray = new JSONArray(result.getData());
          for(int idx = 0; idx < jArray.length(); idx++)
          {
            // getJSONObject still runs on each entry, so an element that is not an object throws
            // JSONException and the whole response goes to onError instead of onNotifications.
            jArray.getJSONObject(idx);
          }
        }
        
        this.onNotifications(notifications);
      }else
        this.onError(result.toString());
    }catch(JSONException e)
    {
      this.onError(e.getMessage());
    }
  }
  
  /**
   * Empty hook that a subclass overrides; it may receive null.
   */
  protected void onNotifications(ArrayList<Message2> messages)
  {
    
  }
}
