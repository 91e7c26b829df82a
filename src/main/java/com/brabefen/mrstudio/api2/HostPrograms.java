/*
 * Fetches one page of a host's programs, 20 per page, and turns each entry of data.programList
 * into a Program tagged with type 1. A missing list is delivered as an empty list through
 * onProgramsLoaded. Another code forwards the server message to onError, and malformed JSON
 * reports the parser's message.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Program;

public class HostPrograms extends HttpTask
{
	public HostPrograms(String hostId,int pageIndex)
	{
		setUrl("http://api.service.example:8989/host/queryPrograms");
		setMethod(2);
		Map<String, String> params = new HashMap<String, String>();
		params.put("hostId", hostId);
		// The value 1 sent as programType here is the same value stamped onto every parsed Program
		// below.
		params.put("programType", 1 + "");
		params.put("startPage", pageIndex + "");
		params.put("pageSize", "20");
		params.put("available", "1");
		setParams(params);
	}
	
	
	
	@Override
	protected void onStringResult(String result)
	{
		try
		{
			JSONObject jsonObject=new JSONObject(result);
			// optString returns an empty string for a missing code, so such a reply fails this
			// check and goes to onError.
			if (jsonObject.optString("code").equals("0"))
			{
				ArrayList<Program> programs = new ArrayList<Program>();
				// getJSONObject throws when "data" is absent, so a success code without data still
				// ends in onError through the catch block.
				JSONObject data=jsonObject.getJSONObject("data");
				JSONArray array=data.optJSONArray("programList");
				
				// If programList is absent or not an array, the call reports success with an empty
				// list rather than an error.
				if(array==null)
				{
					onProgramsLoaded(programs);
					return ;
				}
				
				
				int len = array.length();
				
				for (int i = 0; i < len; i++)
				{
					JSONObject json = array.getJSONObject(i);
					Program program=new Program(json);
					// Each Program is tagged with type 1 after it is built, so the tag overrides
					// anything the constructor set from the JSON.
					program.setType(1);
					programs.add(program);
				}
				onProgramsLoaded(programs);
			}
			else
			{
				onError(jsonObject.optString("message"));
			}
		}
		catch (JSONException e)
		{
			onError(e.getMessage());
		}
	}
	
	
	/**
	 * Empty hook; subclasses override it to receive the page of programs.
	 */
	protected void onProgramsLoaded(ArrayList<Program> programs)
	{
		
	}
	
}
