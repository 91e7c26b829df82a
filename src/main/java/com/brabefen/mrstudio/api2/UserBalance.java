/*
 * Loads the current user's balance figures, sending only the session token; the userId argument is
 * not sent. On code 0 it parses the data string and reads point, money, level and silverAmount,
 * then calls onBalanceLoaded. Other codes and JSON errors go to onError.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;
import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Result;

public class UserBalance extends HttpTask
{
	public UserBalance(String userId)
	{
		setUrl("http://api.service.example:8989/user/userMoney");
		setMethod(2);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", UserSession.getInstance().getToken());
		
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
				// getData returns text, so it is parsed here; data that is not an object throws
				// JSONException and is caught below.
				JSONObject data=new JSONObject(result2.getData());
				// The third argument to JsonUtils.optValue is the fallback. The fallbacks are 0,
				// "0", 0 and 0, and money is the only value kept as a string.
				int point=
						JsonUtils.optValue(data, "point", 0);
				String money=JsonUtils.optValue(data, "money", "0");
				int level=JsonUtils.optValue(data, "level", 0);
				int silverAmount=JsonUtils.optValue(data, "silverAmount", 0);
				
				onBalanceLoaded(point,money,level,silverAmount);
			}
			else
			{
				// onError receives the whole Result's toString.
				onError(result2.toString());
			}
			
		} 
		catch (JSONException e)
		{
			onError(e.getMessage());
		}
	}
	
	/**
	 * Empty hook; subclasses override it to receive the four values.
	 */
	protected void onBalanceLoaded(int point,String money,int level,int silverAmount)
	{
		
	}
}
