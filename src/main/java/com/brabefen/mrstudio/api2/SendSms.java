/*
 * Requests an SMS for a phone number and message type, with a fixed app code and an expiry of "1".
 * On code 0, onSmsSent receives the reply's data field and message; on any other code the first
 * argument is null.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;

public class SendSms extends HttpTask
{
	public SendSms(String phone,String type)
	{
		setUrl("http://api.service.example:8989/sms/sendsms");
		setMethod(2);
		
		Map<String, String> params = new HashMap<String, String>();
		String appCode="YOUR_APP_CODE";
		params.put("appCode", appCode);
		params.put("phoneNumber", phone);
		params.put("expiry", "1");
		params.put("type", type);
		setParams(params);
	}
	
	@Override
	protected void onStringResult(String result)
	{
		Result result2=new Result(result);
		if(result2.getCode()==0)
		{
			onSmsSent(result2.getData(),result2.getMessage());
		}
		else
		{
			// A null first argument is the only failure signal callers get, since there is no
			// boolean flag.
			onSmsSent(null, result2.getMessage());
		}
	}
	
	/**
	 * Empty hook; subclasses override it to receive the data field and the message.
	 */
	protected void onSmsSent(String code,String info)
	{
		
	}
}
