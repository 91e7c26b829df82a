/*
 * Requests the followed-host list with no parameters and builds a Host from each element of the
 * reply's "data" array. When the code is "0" and the list is not empty, the hosts go to
 * onFollowedLoaded. An empty list, another code or a parse failure goes to onError instead.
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

public class FollowedHosts extends HttpTask
{
	public FollowedHosts()
	{
		setUrl("http://api.service.example:8989//host/getVideoChatFollowedList");
		setMethod(2);
		
		Map<String, String> params = new HashMap<String, String>();
		setParams(params);
	}

	@Override
	protected void onStringResult(String result)
	{
		try 
		{
			JSONObject result2=new JSONObject(result);
			String code=result2.optString("code");
			// getJSONArray throws if "data" is missing or is not an array, and this happens before
			// the code check, so such a reply is reported through the exception message.
			JSONArray array = result2.getJSONArray("data");
			ArrayList<Host> hosts = new ArrayList<Host>();
			// optString also renders a numeric 0 in the JSON as "0", so either form of the code
			// passes this check.
			if (code != null && code.equals("0"))
			{
				if (array!=null&&array.length()>0)
				{
					int len=array.length();
					for (int i = 0; i < len; i++)
					{
						JSONObject HostJson = array.getJSONObject(i);
						Host host = new Host(HostJson);
						hosts.add(host);
					}
					onFollowedLoaded(hosts);
				} else
				{
					// An empty array is treated as an error, not as an empty success.
					onError("列表为空");
				}
			}else{
				onError("列表为空");
			}
			
		} 
		catch (JSONException e)
		{
			onError(e.getMessage());
		}
	}
	
	/**
	 * Empty hook; subclasses override it to receive the parsed hosts.
	 */
	protected void onFollowedLoaded(ArrayList<Host> hosts)
	{
		
	}
}
