/*
 * Sends a user id, a host id and an action to the follow endpoint, then passes the verdict and the
 * server message to onFollowResult. Code 0 gives true and any other code gives false.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;

public class FollowHost extends HttpTask 
{
	public FollowHost(String userId,String hostId,String action)
	{
		setUrl("http://api.service.example:8989/host/followHost");
		setMethod(2);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("hostId", hostId);
		params.put("action", action);
		
		setParams(params);
	}
	
	@Override
	protected void onStringResult(String result)
	{
		Result result2=new Result(result);
		if(result2.getCode()==0)
		{
			onFollowResult(true,result2.getMessage());
		}
		else
		{
			onFollowResult(false,result2.getMessage());
		}

	}
	
	/**
	 * Empty hook; the status argument carries the server message text, not a follow state.
	 */
	protected void onFollowResult(boolean success,String status)
	{
		
	}

}
