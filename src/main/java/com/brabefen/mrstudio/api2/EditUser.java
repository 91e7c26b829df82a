/*
 * Copies six fields of a User into request parameters for the user-edit endpoint and reports the
 * outcome with the server's message. Code 0 calls onUserEdited(true, message), and any other code
 * calls it with false and the same message.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;
import com.brabefen.mrstudio.model.User;

public class EditUser extends HttpTask
{
	public EditUser(User user)
	{
		setUrl("http://api.service.example:8989/user/userEdit");
		setMethod(2);
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("userId", user.getUserId());
		// Concatenating with "" turns whatever getGender returns into its string form, so a value
		// of 1 is sent as "1".
		params.put("sex", user.getGender() + "");
		params.put("bigPic", user.getHeaderUrl());
		params.put("nickName", user.getNickName());
		params.put("mobile", user.getMobile());
		params.put("email", user.getEmail());
		setParams(params);
	}
 
	@Override
	protected void onStringResult(String result)
	{
		Result result2=new Result(result);
		if(result2.getCode()==0)
		{
			onUserEdited(true,result2.getMessage());
		}
		else
		{
			onUserEdited(false, result2.getMessage());
		}
		
	}
	
	/**
	 * Empty hook; subclasses override it to receive the flag and the server message.
	 */
	protected void onUserEdited(boolean success,String info)
	{
		
	}
	
}
