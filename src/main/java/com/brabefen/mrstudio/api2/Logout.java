/*
 * Sends a user id to the logout endpoint and reports, through onLogoutResult, whether the result
 * code was 0.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;

public class Logout extends HttpTask
{
	public Logout(String userId)
	{
		setUrl("http://api.service.example:8989/user/logout");
		setMethod(2);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",userId);
		
		setParams(params);
	}

	@Override
	protected void onStringResult(String result)
	{
		Result result2=new Result(result);
		if(result2.getCode()==0)
		{
			onLogoutResult(true);
		}
		else
		{
			onLogoutResult(false);
		}
	}
	
	/**
	 * Empty hook; it receives only success or failure, because the server message is not passed
	 * on.
	 */
	protected void onLogoutResult(boolean success)
	{
		
	}
	
}
