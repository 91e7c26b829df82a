/*
 * Sends a store item from a user with the session token attached, then reports the flag and the
 * server message through onStoreSent. Code 0 means success.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Result;

public class SendStoreItem extends HttpTask 
{
	public SendStoreItem(String userId,String hostId,String itemId)
	{
		setUrl("http://api.service.example:8989/user/storeSend");
		setMethod(2);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		// The token is read from the UserSession singleton at construction time.
		params.put("token", UserSession.getInstance().getToken());
		// The hostId argument is sent under programId, and itemId under param.
		params.put("programId", hostId);
		params.put("param", itemId);
		
		setParams(params);
	}
	
	@Override
	protected void onStringResult(String result)
	{
		Result result2=new Result(result);
		
		if (result2.getCode() == 0)
		{
			onStoreSent(true, result2.getMessage());
		}
		else
		{
			onStoreSent(false, result2.getMessage());
		}
	}
	
	/**
	 * Empty hook; subclasses override it to receive the flag and the message.
	 */
	protected void onStoreSent(boolean success,String info)
	{
		
	}
}
