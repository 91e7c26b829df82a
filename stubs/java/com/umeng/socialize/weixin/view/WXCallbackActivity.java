// Stand-in for the Umeng social SDK's WXCallbackActivity (com.umeng.socialize.weixin.view), which no
// registry serves: the base of the app's wxapi.WXEntryActivity, which WeChat starts after a share or
// sign-in. The stand-in's WeChat sign-in keeps its answer here and starts that activity, as WeChat
// does; the activity hands the answer to the app's UMAuthListener and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	private static Runnable pendingAnswer;

	/** Keeps the answer and starts the app's wxapi.WXEntryActivity, which hands it on. */
	public static void answerThroughEntry(Activity activity, Runnable answer) {
		pendingAnswer = answer;
		activity.startActivity(new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXEntryActivity"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Runnable answer = pendingAnswer;
		pendingAnswer = null;
		if (answer != null) {
			answer.run();
		}
		finish();
	}
}
