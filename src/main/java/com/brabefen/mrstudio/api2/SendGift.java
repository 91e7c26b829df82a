/*
 * Sends a gift, made up of the id from the Gift object, a count, the sender, the host and the live
 * program id, then passes the flag and the server message to onGiftSent. Code 0 means success.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Gift;
import com.brabefen.mrstudio.model.Result;

public class SendGift extends HttpTask
{
	public SendGift(Gift gift,int count,String userId,String hostId,String liveId)
	{
		setUrl("http://api.service.example:8989/gift/giftSend");
		setMethod(2);
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("giftId", gift.getId());
		// The count is sent as text, so 3 becomes "3"; nothing here checks its range, so 0 or
		// negative values reach the server as given.
		params.put("giftNum", count + "");
		
		params.put("userId", userId);
		params.put("hostId", hostId);
		// liveId travels under the programId key.
		params.put("programId", liveId);
		
		setParams(params);
	}

	@Override
	protected void onStringResult(String result)
	{
		Result result2=new Result(result);
		if(result2.getCode()==0)
		{
			onGiftSent(true,result2.getMessage());
		}
		else
		{
			onGiftSent(false, result2.getMessage());
		}
	}
	
	/**
	 * Empty hook; subclasses override it to receive the flag and the message.
	 */
	protected void onGiftSent(boolean success,String info)
	{
		
	}
}
