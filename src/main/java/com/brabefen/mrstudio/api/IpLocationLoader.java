/*
 * Looks up the city for the device's network location and reports it as a single string.
 * fetchLocation cancels any running task and runs the prebuilt request with no parameters. The
 * reply's data object must hold addressInfo.city.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.ObjectResult2;
import com.brabefen.framework.util.Logger;

import org.json.JSONObject;

public class IpLocationLoader {

	public static final int ERROR_CODE = -100;
	
	private Context context = null;
	
	private HttpRequest request = null; 
	
	public IpLocationLoader(Context context) {
		this.context = context;
		request = new HttpRequest() {
			@Override
			protected void onStringResult(String data) {
				try {
					Logger.debug(data);
					ObjectResult2 result = new ObjectResult2(data);
					int code = result.getCode();
					// Unlike the other loaders, a non-zero code is reported with ERROR_CODE and
					// the parse-error string, not with the server's code or message.
					if (code == 0) {//成功
						JSONObject locationNode = result.getData();
						// A missing addressInfo or city makes getJSONObject or getString throw,
						// and null data fails the same way; each case reaches the catch below.
						JSONObject infoNode = locationNode.getJSONObject("addressInfo");
						String city = infoNode.getString("city");
						IpLocationLoader.this.onSuccess(city);
					} else {//有错误
						IpLocationLoader.this.onError(ERROR_CODE, IpLocationLoader.this.context.getString(R.string.data_parse_error));
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
					IpLocationLoader.this.onError(ERROR_CODE, IpLocationLoader.this.context.getString(R.string.data_parse_error));
				}
			}

			@Override
			protected void onFailure(String message) {
				IpLocationLoader.this.onError(ERROR_CODE, IpLocationLoader.this.context.getString(R.string.network_error));
			}

			@Override
			protected void onAuthExpired() {
				BaseApplication.getInstance().logout();
			}

		};
		request.setMethod(2);
		request.setUrl("http://service.example:8989/location/getIpLocation");
	}

	public void fetchLocation() {
		cancel();
		request.executeAsync();
	}
	
	public void cancel() {
		request.cancelTask();
	}
	
	protected void onSuccess(String city) {};
	protected void onError(int code, String errorMsg) {};
}
