/*
 * Posts a user id with the new and old passwords, each hashed with HashUtil.md5, and turns the
 * reply into a success flag. The reply's message and code are logged first. Code 0 then maps to
 * onResult(true) and anything else to onResult(false).
 */
package com.brabefen.mrstudio.api2;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;

public class ChangePassword extends HttpTask
{
	public ChangePassword(String userId,String newPassword,String oldPassword)
	{
		setUrl("http://api.service.example:8989/user/userPasswordEdit");
		setMethod(2);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",userId);
		// Only the two digests go into the request, not the plain passwords.
		params.put("passwd", com.brabefen.framework.util.HashUtil.md5(newPassword));
		params.put("oldPasswd", com.brabefen.framework.util.HashUtil.md5(oldPassword));
		setParams(params);
	}

	@Override
	protected void onStringResult(String result)
	{
		final Result result2=new Result(result);
		Log.i("datamessage",result2.getMessage());
		Log.i("datacode",result2.getCode()+"");
				if(result2.getCode()==0)
				{
					onResult(true);
				}
				else
				{
					onResult(false);
				}

	}
	
	/**
	 * Empty hook; subclasses override it to receive the flag.
	 */
	protected void onResult(boolean success)
	{
		
	}
	
}
