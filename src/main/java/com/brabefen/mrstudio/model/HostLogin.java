/*
 * Keeps a host's account and password and persists them in the private "hostLogin" preferences
 * file. save writes both values, load reads them back into a new object, and clear removes only
 * the password, so the account name survives clearing.
 */
package com.brabefen.mrstudio.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.brabefen.framework.util.StringUtils;

public class HostLogin {

	private String account;
	private String password;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Valid only when both account and password are non-empty, as judged by StringUtils.isEmpty.
	 */
	public boolean isValid() {
		return !StringUtils.isEmpty(account) && !StringUtils.isEmpty(password);
	}

	public void save(Context context) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("account", account);
		editor.putString("password", password);
		// commit writes synchronously and returns whether the write succeeded; the result is not
		// checked here.
		editor.commit();
	}

	public static void clear(Context context) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.remove("password");
		editor.commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("hostLogin", Context.MODE_PRIVATE);
	}

	public static HostLogin load(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String account = prefs.getString("account", null);
		// Missing keys come back as null, so a never-saved login loads with a null account and
		// password.
		String password = prefs.getString("password", null);

		HostLogin login = new HostLogin();
		login.setAccount(account);
		login.setPassword(password);
		return login;
	}

	@Override
	public String toString() {
		// Leaves the password out of the text form.
		return "Login [account=" + account + "]";
	}

}
