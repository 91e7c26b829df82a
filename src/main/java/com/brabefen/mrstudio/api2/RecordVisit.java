/*
 * Reports a visit by sending a user id and a program id to the visit endpoint. Code 0 then maps to
 * onResult(true) and anything else to onResult(false). The server message is not forwarded.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;

public class RecordVisit extends HttpTask
{
	public RecordVisit(String userId,String videoId)
	{
		setUrl("http://api.service.example:8989/user/videoVisit");
		setMethod(2);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("programId", videoId);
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
	 * Empty hook; subclasses override it to receive the flag.
	 */
	protected void onResult(boolean success)
	{
		
	}

}
