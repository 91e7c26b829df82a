/*
 * Asks the server to lift the mute for everyone in the program identified by videoId, and reports
 * through onUnmuteResult whether the result code was 0.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;

public class UnmuteAll extends HttpTask
{
	public UnmuteAll(String videoId)
	{
		setUrl("http://api.service.example:8989//live/unMuteAll");
		setMethod(2);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("programId", videoId);
		setParams(params);
	}

	@Override
	protected void onStringResult(String result)
	{
		Result result2=new Result(result);
		if(result2.getCode()==0)
		{
			onUnmuteResult(true);
		}
		else
		{
			onUnmuteResult(false);
		}
	}
	
	/**
	 * Empty hook; subclasses override it to react to the flag.
	 */
	protected void onUnmuteResult(boolean success)
	{
		
	}

}
