/*
 * Sends a user id and host id to the follow-host endpoint and reports the outcome as a boolean
 * through onFollowResult, which a subclass overrides.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;

public class FollowHostRequest extends HttpTask
{
  public FollowHostRequest(String userId, String hostId)
  {
    super();
    
    this.setUrl("http://studio-api.example:8989/host/followHost");
    this.setMethod(2);
    
    Map<String, String> params = new HashMap<String, String>();
    params.put("userId", userId);
    params.put("hostId", hostId);
    
    this.setParams(params);
  }

  @Override
  protected void onStringResult(String json)
  {
    Result result = new Result(json);
    
    // Only code 0 counts as success, and any other code reports false through the hook rather than
    // going through onError.
    if(result.getCode() == 0)
      this.onFollowResult(true);
    else
      this.onFollowResult(false);
  }
  
  /**
   * Empty hook; a subclass must override it to act on the outcome.
   */
  protected void onFollowResult(boolean success)
  {
    
  }
}
