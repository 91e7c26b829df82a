// Stand-in for the Umeng social SDK's UMShareAPI (com.umeng.socialize), which no registry serves.
// Sign-in is not rebuilt: no platform is reached. Authorizing a platform answers, on the main thread,
// through the UMAuthListener with a stand-in identity for that platform and remembers the platform as
// authorized (in the app's preferences); deleting the authorization forgets it. WeChat's answers come
// back as WeChat brings them, through the app's wxapi.WXEntryActivity (see WXCallbackActivity).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_DELETE = 1;
	private static final int ACTION_GET_PROFILE = 2;

	private final SharedPreferences authorized;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private UMShareAPI(Context context) {
		authorized = context.getApplicationContext().getSharedPreferences("umeng_stand_in_auth", Context.MODE_PRIVATE);
	}

	public static UMShareAPI get(Context context) {
		return new UMShareAPI(context);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the stand-in answers without another app, so no result comes back here
	}

	public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
		return authorized.getBoolean(platform.name(), false);
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		authorized.edit().putBoolean(platform.name(), true).apply();
		answer(activity, platform, ACTION_AUTHORIZE, identity(platform), listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		authorized.edit().putBoolean(platform.name(), true).apply();
		Map<String, String> data = identity(platform);
		data.put("screen_name", platform.name().toLowerCase() + " user");
		data.put("gender", "1");
		data.put("profile_image_url", "");
		answer(activity, platform, ACTION_GET_PROFILE, data, listener);
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		authorized.edit().remove(platform.name()).apply();
		answer(null, platform, ACTION_DELETE, null, listener);
	}

	/** The stand-in identity of the one user of a platform, under the keys each platform answers with. */
	private static Map<String, String> identity(SHARE_MEDIA platform) {
		String id = "stand-in-" + platform.name().toLowerCase();
		Map<String, String> data = new HashMap<String, String>();
		data.put("uid", id);
		data.put("openid", id);
		data.put("unionid", id);
		data.put("id", id);
		data.put("access_token", "token-" + id);
		return data;
	}

	private void answer(Activity activity, final SHARE_MEDIA platform, final int action, final Map<String, String> data,
			final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				listener.onComplete(platform, action, data);
			}
		};
		if (activity != null && platform == SHARE_MEDIA.WEIXIN) {
			WXCallbackActivity.answerThroughEntry(activity, answer);
		} else {
			handler.post(answer);
		}
	}

}
