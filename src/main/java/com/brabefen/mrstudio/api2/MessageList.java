/*
 * Fetches one page of messages, ten per page, and lets Gson turn data.list into Message2 objects.
 * The raw reply is logged first. Code "0" delivers the list to onMessagesLoaded, another code
 * sends the server message to onError, and a JSON parse failure sends the parser's message.
 */
package com.brabefen.mrstudio.api2;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Message2;

public class MessageList extends HttpTask
{
	public MessageList(int currentPage)
	{
		setUrl("http://api.service.example:8989//user/list-msg");
		setMethod(2);
		
		Map<String, String> params = new HashMap<String, String>();

		// The page number is sent as text, so page 3 goes out as "3" next to a page size of "10".
		params.put("pa_no", currentPage + "");
		params.put("pa_si", 10 + "");
		
		setParams(params);
	}
	
	@Override
	protected void onStringResult(String result)
	{
		Log.i("data", result);
	 
		try
		{
			JSONObject jsonObject =new JSONObject(result);
			if (jsonObject.optString("code").equals("0"))
			{
				JSONObject data=jsonObject.getJSONObject("data");
				JSONArray array=data.optJSONArray("list");
				com.google.gson.Gson gson =new com.google.gson.Gson();
				// The anonymous TypeToken keeps the generic List<Message2> type, so Gson builds
				// Message2 elements instead of maps. The cast to ArrayList matches the list type
				// Gson creates for a List.
				ArrayList<Message2> messages=(ArrayList<Message2>) gson.fromJson(array.toString(),new com.google.gson.reflect.TypeToken<List<Message2>>(){}.getType());
				
				
				onMessagesLoaded(messages);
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
	 * Empty hook; subclasses override it to receive the parsed messages.
	 */
	protected void onMessagesLoaded(ArrayList<Message2> messages)
	{
		
	}
	
}
