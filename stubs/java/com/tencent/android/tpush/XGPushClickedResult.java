/*
 * Stand-in for the XG push SDK's notification click result; XGPushBaseReceiver fills it from the broadcast.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

	String title;
	String content;
	String customContent;
	long actionType;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}

	public long getActionType() {
		return actionType;
	}
}
