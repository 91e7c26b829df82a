/*
 * Resets a password using a phone number, a verification code and the MD5 of the new password,
 * then forwards the verdict and the server message to onResetResult. The message and code are
 * logged before the branch. Code 0 means success.
 */
package com.brabefen.mrstudio.api2;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;

public class ResetPassword extends HttpTask
{
	public ResetPassword(String phone,String password,String verifyCode)
	{
		setUrl("http://api.service.example:8989/user/userReset");
		setMethod(2);
		Map<String, String> params = new HashMap<String, String>();
		// The same phone number is sent twice, once as userName and once as mobile.
		params.put("userName",phone);
		params.put("password", com.brabefen.framework.util.HashUtil.md5(password));
		params.put("verifyCode", verifyCode);
		params.put("mobile", phone);
		setParams(params);
	}

	@Override
	protected void onStringResult(String dataString)
	{
		final Result result=new Result(dataString);
				Log.i("datamessage",result.getMessage());
				Log.i("datacode",result.getCode()+"");
				if(result.getCode()==0)
				{
					onResetResult(true,result.getMessage());
				}
				else
				{
					onResetResult(false,result.getMessage());
				}
	}
	
	/**
	 * Empty hook; subclasses override it to receive the flag and the server message.
	 */
	protected void onResetResult(boolean success,String message)
	{
		
	}
}
