/*
 * Abstract task that sends a new mobile number, the MD5 of the password and a verification code,
 * then reports the outcome with a message. Every error passed to onError goes through the
 * override, which replaces the detail with one fixed failure text. Code 0 calls onModified(true,
 * message). Other codes call it with false and either the server message or, when that is null,
 * the same fixed text.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;
import com.brabefen.framework.util.HashUtil;

public abstract class ModifyMobile extends HttpTask
{
	public ModifyMobile(String mobile,String passwd,String verifycode)
	{
		setUrl("http://api.service.example:8989//user/modifyMobile");
		setMethod(2);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", HashUtil.md5(passwd));
		params.put("verifyCode", verifycode);
		
		setParams(params);
	}

	// Any error is reported with the same generic failure text
	@Override
	protected void onError(String exception) 
	{
		// The incoming detail is discarded, so the superclass only ever sees the fixed text.
		super.onError("修改失败");
	}

	@Override
	protected void onStringResult(String result) 
	{
		Result result2=new Result(result);
		
		if(result2.getCode()==0)
		{
			onModified(true,result2.getMessage());
		}
		else
		{
			// A null server message is replaced with the fixed text, so the failure branch always
			// passes a non-null string.
			onModified(false, result2.getMessage()==null?"修改失败":result2.getMessage());
		}
	}
	
	/**
	 * Empty hook; subclasses override it to receive the flag and message.
	 */
	protected void onModified(boolean success,String info)
	{
		
	}
}
