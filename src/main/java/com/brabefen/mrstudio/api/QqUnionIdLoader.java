package com.brabefen.mrstudio.api;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

import com.brabefen.framework.util.JsonUtils;
import com.brabefen.framework.util.Logger;

public class QqUnionIdLoader {
	private UnionIdTask task;

	public void load(String accessToken) {
		cancel();

		task = new UnionIdTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessToken);
	}

	public void cancel() {
		if (task != null) {
			// cancel(true) may interrupt the worker, and a cancelled AsyncTask does not run
			// onPostExecute, so neither hook fires for it.
			task.cancel(true);
			task = null;
		}
	}

	protected void onUnionIdLoaded(String unionId) {
	}

	protected void onUnionIdFailed(String message) {
	}

	private class UnionIdTask extends AsyncTask<String, Void, String> {
		private String errorMessage;

		@Override
		protected String doInBackground(String... params) {

			InputStream is = null;
			ByteArrayOutputStream bao = null;

			try {
				// With no token argument, the task fails with a fixed message instead of sending a
				// request.
				if (params.length == 0) {
					errorMessage = "access_token not exist";
					return null;
				}

				String accessToken = params[0];
				URL url = new URL(
						"https://graph.qq.com/oauth2.0/me?access_token="
								+ accessToken + "&unionid=1");
				is = url.openStream();
				bao = new ByteArrayOutputStream();

				byte[] b = new byte[1024];
				int c;
				while ((c = is.read(b)) != -1) {
					bao.write(b, 0, c);
				}

				bao.flush();
				String jsonResult = new String(bao.toByteArray(), "UTF-8");
				// Strip the JSONP wrapper around the JSON body
				jsonResult = jsonResult.replace("callback(", "").replace(");",
						"").trim();

				JSONObject json = new JSONObject(jsonResult);
				String errorCode = JsonUtils
						.getString(json, "error", (String) null);
				String errorDescription = JsonUtils.getString(json,
						"error_description", (String) null);

				if (errorCode != null) {
					// Both parts are joined with a dash; if the description is missing, the text
					// ends in "-null".
					errorMessage = errorCode + "-" + errorDescription;
					return null;
				}

				String unionId = JsonUtils.getString(json, "unionid",
						(String) null);
				if (unionId == null) {
					errorMessage = "unionId not exist";
					return null;
				}

				return unionId;

			} catch (Exception e) {
				// Any network, encoding or JSON failure ends here with the exception's message,
				// and the method falls through to return null.
				errorMessage = e.getMessage();
			} finally {
				if (bao != null) {
					try {
						bao.close();
					} catch (Exception ex) {
						Logger.error(ex.getMessage());
					}
				}

				if (is != null) {
					try {
						is.close();
					} catch (Exception ex) {
						Logger.error(ex.getMessage());
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			onUnionIdResult(result);
		}

		protected void onUnionIdResult(String result) {
			// Clearing the reference first means a later cancel finds no task and does nothing.
			task = null;
			if (result != null) {
				Logger.info(result);
				onUnionIdLoaded(result);
			} else {
				Logger.error(errorMessage);
				onUnionIdFailed(errorMessage);
			}
		}
	}
}
