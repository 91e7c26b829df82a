/*
 * Sends the session token, a program id and an action to the booking endpoint, then reduces the
 * reply to a success flag. A result code of 0 counts as success and any other code as failure, and
 * both cases end in onResult.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Result;

public class BookProgram extends HttpTask
{
	public BookProgram(String hostId,String videoId,String action)
	{
		setUrl("http://api.service.example:8989/user/bookProgram");
		setMethod(2);
		
		Map<String, String> params = new HashMap<String, String>();
		
		// The token is read from the shared UserSession singleton when the task is built, so the
		// session must already hold it by then.
		params.put("token", UserSession.getInstance().getToken());
		params.put("programId", videoId);
		params.put("action", action);
		
		setParams(params);
	}

	@Override
	protected void onStringResult(String result)
	{
		Result result2=new Result(result);
		
		if(result2.getCode()==0)
		{
			onResult(true);
		}
		else
		{
			onResult(false);
		}

		
	}
	
	/**
	 * Empty hook; subclasses override it to act on the flag.
	 */
	protected void onResult(boolean success)
	{
		
	}
}
