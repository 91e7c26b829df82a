/*
 * Loads the host ranking by asking for page 1 with up to 100 entries, and maps each element of
 * hostList to a Host. Result splits the reply, and its data string is then parsed again as JSON.
 * Success with a list calls onHostsLoaded, and success without a list passes an empty list.
 * Another code or bad JSON reaches onError.
 */
package com.brabefen.mrstudio.api2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.model.Result;

public class HostRanking extends HttpTask
{
	public HostRanking()
	{
		setUrl("http://api.service.example:8989/host/getHostRankingList");
		setMethod(2);
		Map<String, String> params = new HashMap<String, String>();
		params.put("startPage", "1");
		params.put("pageSize", "100");
		setParams(params);
	}
	
	@Override
	protected void onStringResult(String result)
	{
		
		
		try
		{
			Result result2=new Result(result);	
				
				if(result2.getCode()==0)
				{
					ArrayList<Host> list=new ArrayList<Host>();
					
					// getData yields a string, so it is parsed into a JSONObject here; data that
					// is not an object throws JSONException and is caught below.
					JSONObject data=new JSONObject(result2.getData());
					JSONArray array=data.optJSONArray("hostList");
					if(array==null)
					{
						onHostsLoaded(list);
						return;
					}
					
					
					int len=array.length();
					for(int i=0;i<len;i++)
					{
						JSONObject jsonObject=array.getJSONObject(i);
						list.add(new Host(jsonObject));
					}
					onHostsLoaded(list);
				}
				else
				{
					// onError receives the whole Result's toString, not just the message.
					onError(result2.toString());
				}
			}
		
			catch (JSONException e)
				{
				
					 onError(e.getMessage());
				}
		
	}
	
	/**
	 * Empty hook; subclasses override it to receive the ranked hosts.
	 */
	protected void onHostsLoaded(ArrayList<Host> hosts)
	{
		
	}
}
