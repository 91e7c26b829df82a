/*
 * Stand-in for the XG push SDK's receiver base class. No push service runs here; whoever sends a push
 * (a test, or the start's host side) sends the broadcast the SDK would, and onReceive turns it into the
 * callback the app's receiver overrides:
 * - action PUSH_MESSAGE: onTextMessage, with the extras "title" and "content";
 * - action FEEDBACK: the extra "feedback" names the result: "clicked" (onNotifactionClickedResult, with
 *   "title", "content", "custom_content" and "action_type"), "showed", "register", "unregister",
 *   "set_tag" or "delete_tag" (with "error_code" and "tag").
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			XGPushTextMessage message = new XGPushTextMessage();
			message.title = intent.getStringExtra("title");
			message.content = intent.getStringExtra("content");
			onTextMessage(context, message);
		} else if (ACTION_FEEDBACK.equals(action)) {
			String feedback = String.valueOf(intent.getStringExtra("feedback"));
			int errorCode = intent.getIntExtra("error_code", 0);
			String tag = intent.getStringExtra("tag");
			if (feedback.equals("clicked")) {
				XGPushClickedResult result = new XGPushClickedResult();
				result.title = intent.getStringExtra("title");
				result.content = intent.getStringExtra("content");
				result.customContent = intent.getStringExtra("custom_content");
				result.actionType = intent.getLongExtra("action_type", 0);
				onNotifactionClickedResult(context, result);
			} else if (feedback.equals("showed")) {
				onNotifactionShowedResult(context, new XGPushShowedResult());
			} else if (feedback.equals("register")) {
				onRegisterResult(context, errorCode, new XGPushRegisterResult());
			} else if (feedback.equals("unregister")) {
				onUnregisterResult(context, errorCode);
			} else if (feedback.equals("set_tag")) {
				onSetTagResult(context, errorCode, tag);
			} else if (feedback.equals("delete_tag")) {
				onDeleteTagResult(context, errorCode, tag);
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tag);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tag);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
