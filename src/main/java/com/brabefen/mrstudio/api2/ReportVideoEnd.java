/*
 * Reports that a user finished a program, sending the during value as the time parameter, and
 * reduces the reply to a flag for onResult, with code 0 meaning success.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;

public class ReportVideoEnd extends HttpTask
{
	public ReportVideoEnd(String userId, String videoId,int during)
	{
		setUrl("http://api.service.example:8989/user/videoEnd");
		setMethod(2);
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("userId", userId);
		params.put("programId", videoId);
		// The duration is sent as its decimal text, so 95 becomes "95"; it goes out in whatever
		// unit the caller measured.
		params.put("time", during + "");
		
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
