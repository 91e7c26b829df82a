/*
 * Searches by keyword with a sort key and a page index, 20 per page, and builds Program objects
 * from data.programList. Unlike HostPrograms, it sets no type on them. A missing list gives an
 * empty list through onProgramsLoaded. Another code sends the server message to onError, and JSON
 * errors send the parser's message.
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

public class SearchPrograms extends HttpTask
{
	public SearchPrograms(String key, String sortBy, int pageIndex)
	{
		setUrl("http://api.service.example:8989/host/findHost");
		setMethod(2);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyWord", key);
		params.put("appCode", "YOUR_APP_CODE");
		params.put("sortBy", sortBy);
		// pageIndex is sent unchanged, so the server decides whether pages start at 0 or 1.
		params.put("startPage", pageIndex + "");
		params.put("pageSize", "20");

		setParams(params);
	}
	
	@Override
	protected void onStringResult(String result)
	{
		try
		{
			JSONObject jsonObject =new JSONObject(result);
			// A missing code becomes an empty string through optString, fails this test and is
			// reported through onError.
			if (jsonObject.optString("code").equals("0"))
			{
				ArrayList<Program> programs = new ArrayList<Program>();
				
				// getJSONObject throws if "data" is absent, so a success code without data ends in
				// the catch block.
				JSONObject data=jsonObject.getJSONObject("data");
				JSONArray array=data.optJSONArray("programList");
				// An absent or non-array programList counts as a successful search with no
				// results.
				if(array==null)
				{
					onProgramsLoaded(programs);
					return;
				}
				
				
					int len = array.length();
					for (int i = 0; i < len; i++)
					{
						JSONObject json = array.getJSONObject(i);
						programs.add(new Program(json));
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
	 * Empty hook; subclasses override it to receive the matching programs.
	 */
	protected void onProgramsLoaded(ArrayList<Program> programs)
	{
		
	}
	
}
