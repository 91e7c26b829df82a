/*
 * Looks up a user by id on a separate admin host and builds a User from the first entry of
 * userList. A missing list, the exact text "[]" or a non-zero code calls onUserLoaded(null). JSON
 * errors go to onError.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;
import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;
import com.brabefen.mrstudio.model.User;

public class UserLookup extends HttpTask
{
	public UserLookup(String userId)
	{
		setUrl("http://admin.service.example:8090/host/queryUsers");
		setMethod(2);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		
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
				User user=null;
				JSONObject data=new JSONObject(result2.getData());
				// userList is read as text first and parsed into an array only after the emptiness
				// check.
				String userList=JsonUtils.optValue(data, "userList", null);
				// Only the exact text "[]" counts as empty. Any other form of an empty array
				// parses to zero elements, so getJSONObject(0) throws and the call ends in
				// onError.
				if(userList!=null&&!userList.equals("[]"))
				{
					JSONArray array=new JSONArray(userList);
					// Only the first entry is used; any further entries are ignored.
					JSONObject profile = array.getJSONObject(0);
					user=new User();
					user.loadProfile(profile);
				}
				
				onUserLoaded(user);
			}
			else
			{
				onUserLoaded(null);
			}
			
			
		}
		catch (JSONException e)
		{
			onError(e.getMessage());
		}
		
	}
	
	/**
	 * Empty hook; a null argument means no match or a non-zero code.
	 */
	protected void onUserLoaded(User user)
	{
		
	}
}
