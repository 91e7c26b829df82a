/*
 * Sends the app code, the installed versionCode from the package info and a deviceType of "0" to
 * the version service, then builds a Version from the reply's data. Code 0 passes a Version to
 * onVersionChecked and other codes pass null. Bad JSON goes to onError.
 */
package com.brabefen.mrstudio.api2;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.framework.util.AppInitializer;
import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;
import com.brabefen.mrstudio.model.Version;

public class VersionCheck extends HttpTask
{
	public VersionCheck(Context context)
	{
		setUrl("http://api.service.example:8989/AppVersionControl/Service/Version/Check");
		setMethod(2);
		
		Map<String, String> params = new HashMap<String, String>();
		PackageInfo packageInfo= AppInitializer.getPackageInfo(context);
		String appCode="YOUR_APP_CODE";
		params.put("appCode", appCode);
		// versionCode is the integer build number from PackageInfo, and it is sent as its decimal
		// text.
		int versionCode=packageInfo.versionCode;
		params.put("versionCode", versionCode+"");
		params.put("deviceType", "0");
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
				// getData is text, so it is parsed into an object here before Version reads it; a
				// malformed string lands in the catch block.
				JSONObject jsonObject=new JSONObject(result2.getData());
				Version version=new Version(jsonObject);
				onVersionChecked(version);
			}
			else
			{
				// The cast types the null as Version. A null here means the server did not return
				// code 0.
				onVersionChecked((Version)null);
			}
		}
		catch (JSONException e)
		{
			onError(e.getMessage());
		}
		
	}
	
	/**
	 * Empty hook; subclasses override it to receive the Version or null.
	 */
	protected void onVersionChecked(Version version)
	{
		
	}
}
