package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.framework.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImageUploadRequest {
	public static final int ERROR_CODE = -100;
	private HttpRequest request;
	/**
	 * The file of the current upload; it is null before the first upload and after cancel.
	 */
	private File file;
	
	public ImageUploadRequest(final Context context) {
		request = new HttpRequest() {
			@Override
			protected void onStringResult(String content) {
				try {
					Logger.info(content);
					JSONObject data = new JSONObject(content);
					// The code is read as text, so a reply without a code yields "" and not a
					// crash at this point.
					String code = data.optString("code");
					String message = data.optString("message");

					if (code.equals("0")) {
						String resultData = data.optString("data");
						onUploadSuccess(resultData, message);
					} else {
						// A non-numeric code makes Integer.valueOf throw, for example "" from a
						// missing field, and the catch below turns that into ERROR_CODE with the
						// parse-error text.
						onError(Integer.valueOf(code), message);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
					onError(ERROR_CODE, context.getString(R.string.data_parse_error));
				}
			}

			@Override
			protected void onFailure(String message) {
				Logger.error(message);
				onError(ERROR_CODE, context.getString(R.string.network_error));
			}
			
			@Override
			protected void onAuthExpired() {
		    	BaseApplication.getInstance().logout();
		    }
		};
		
		request.setMethod(3);
		request.setUrl("http://service.example:8989/upload/image");
	}
	
	public void uploadImage(File file) {
		// cancel clears the file field, so it must run before the new file is stored, not after.
		cancel();
		
		this.file = file;
		Map<String, File> files = new HashMap<String, File>();
		files.put("file", file);
		
		request.setFiles(files);
		request.executeAsync();
	}
	
	public File getFile() {
		return file;
	}
	
	public void cancel() {
		file = null;
		request.cancelTask();
	}
	
	protected void onUploadSuccess(String data, String message) {
	}
	
	protected void onError(int code, String message) {
	}
}
