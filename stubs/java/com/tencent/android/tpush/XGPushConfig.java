/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush), which no registry serves. No push
 * service runs here: registering a device only hands out a token, made once per install and kept.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {

	public static synchronized String getToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("xg_push_stand_in", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).apply();
		}
		return token;
	}
}
