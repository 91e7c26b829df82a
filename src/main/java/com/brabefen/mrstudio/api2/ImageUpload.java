/*
 * Uploads one file under the form key "file", using method code 3 instead of the 2 that the other
 * tasks pass, and reads the reply's data field on success. Code "0" passes that field to
 * onUploaded. Any other code passes the message to onError, and a parse failure prints the stack
 * trace and reports its message.
 */
package com.brabefen.mrstudio.api2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.api.HttpTask;

public class ImageUpload extends HttpTask
{
	public ImageUpload(File file)
	{
		setUrl("http://api.service.example:8989/upload/image");
		setMethod(3);
		
		Map<String, File> map = new HashMap<String, File>();
		map.put("file", file);
		
		setFiles(map);
	}

	@Override
	protected void onStringResult(String result)
	{
		try
		{
			JSONObject jsonObject=new JSONObject(result);

			String code = jsonObject.optString("code");
			String message = jsonObject.optString("message");
			if (code.equals("0"))
			{
				// optString returns an empty string when data is absent, so onUploaded can be
				// called with an empty value.
				onUploaded(jsonObject.optString("data"));
			}
			else
			{
				onError(message);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			onError(e.getMessage());
		}
	}
	
	/**
	 * Empty hook; its argument is the reply's data field as text.
	 */
	protected void onUploaded(String url)
	{
		
	}
	
}
