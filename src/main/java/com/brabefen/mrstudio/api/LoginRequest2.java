/*
 * Logs a host in with an account name and hashed password. On success it saves the account and
 * hands a HostConfig built from the reply to onLoggedIn. The account is held in a field between
 * login and the reply, because the success branch needs it to save. reset clears the field and
 * cancels the task.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.mrstudio.model.HostConfig;
import com.brabefen.mrstudio.model.HostLogin;
import com.brabefen.framework.util.HashUtil;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginRequest2 {

	public static final int FAILURE_CODE = -100;

	private HttpRequest request;

	private HostLogin account;

	public LoginRequest2(final Context context) {

		request = new HttpRequest() {

			@Override
			protected void onStringResult(String result) {

				try {
					Logger.debug(result);

					BossResult bossResult = new BossResult(result);

					int code = bossResult.getCode();
					String message = bossResult.getMessage();

					if (code == 0) {
						JSONObject jsonData = bossResult.getData();
						HostConfig hostConfig = new HostConfig(jsonData);
						// Saving comes before onLoggedIn, so the hook runs with the account
						// already stored. On a nonzero code nothing is saved.
						account.save(context);
						onLoggedIn(hostConfig, message);
					} else {
						onFailed(code, message);
					}

				} catch (Exception e) {
					Logger.error(e.getMessage());
					onFailed(FAILURE_CODE, context
							.getString(R.string.data_parse_error));
				}
			}

			@Override
			protected void onFailure(String errorMessage) {
				onFailed(FAILURE_CODE, context
						.getString(R.string.network_error));
			}

			@Override
			protected void onAuthExpired() {
				// 账号登出后
				BaseApplication.getInstance().logout();
			}
		};

		request.setMethod(2);
		request.setUrl("http://api.example:8989/host/login");
	}

	public void login(HostLogin hostLogin) {

		// reset must run before the new account is assigned, because it nulls the field.
		reset();

		this.account = hostLogin;

		Map<String, String> params = new HashMap<String, String>();
		params.put("hostnm", account.getAccount());// 登录帐号

		// Only the MD5 hash from HashUtil is sent, never the plain password.
		params.put("passwd", HashUtil.md5(account.getPassword()));

		// 不记录密码
		Logger.debug("hostnm=" + account.getAccount());

		request.setParams(params);
		request.executeAsync();
	}

	public void reset() {
		this.account = null;
		request.cancelTask();
	}

	protected void onLoggedIn(HostConfig hostConfig, String message) {
	}

	protected void onFailed(int code, String message) {
	}
}
