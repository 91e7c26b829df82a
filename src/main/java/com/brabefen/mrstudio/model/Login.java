/*
 * Holds a user login of one of four types with its account and password, and persists them in the
 * private "login" preferences file. save writes type, account and password; load rebuilds a Login
 * from whatever is stored; clear drops only the password, so the type and account remain.
 */
package com.brabefen.mrstudio.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.brabefen.framework.util.StringUtils;

public class Login {

	/**
	 * Login type codes stored in the type field. Only TYPE_PHONE requires a password in isValid.
	 */
	public static final int TYPE_PHONE = 0;
	public static final int TYPE_EMAIL = 1;
	public static final int TYPE_THIRD_PARTY = 2;
	public static final int TYPE_GUEST = 3;

	private int type;
	private String account;
	private String password;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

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

	public boolean isValid() {
		// An account is always required, and the password is checked only for phone logins. For
		// example, an email login with account "a" and an empty password is valid, while a phone
		// login with the same data is not.
		return !StringUtils.isEmpty(account) && (type != TYPE_PHONE || !StringUtils.isEmpty(password));
	}

	public void save(Context context) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.putInt("type", type);
		editor.putString("account", account);
		editor.putString("password", password);
		editor.commit();
	}
	
	public void commit2(Context context) {
		SharedPreferences prefs = getPreferences(context);
		
		Editor editor = prefs.edit();
		editor.commit();
	}
	
	public static void clear(Context context) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.remove("password");
		editor.commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	public static Login load(Context context) {
		SharedPreferences prefs = getPreferences(context);
		// A missing type reads as 0, which is TYPE_PHONE, so an empty store yields a phone login
		// with a null account and password.
		int type = prefs.getInt("type", 0);
		String account = prefs.getString("account", null);
		String password = prefs.getString("password", null);

		Login login = new Login();
		login.setType(type);
		login.setAccount(account);
		login.setPassword(password);
		return login;
	}

	@Override
	public String toString() {
		// Leaves the password out of the text form.
		return "Login [type=" + type + ", account=" + account + "]";
	}

}
