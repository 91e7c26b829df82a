/*
 * Asks the server to mute everyone in the program identified by videoId, and reports through
 * onMuteResult whether the result code was 0.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;

public class MuteAll extends HttpTask
{
	public MuteAll(String videoId)
	{
		setUrl("http://api.service.example:8989//live/muteAll");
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
			onMuteResult(true);
		}
		else
		{
			onMuteResult(false);
		}
	}
	
	/**
	 * Empty hook; subclasses override it to react to the flag.
	 */
	protected void onMuteResult(boolean success)
	{
		
	}

}
