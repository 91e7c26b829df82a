/*
 * Stand-in for the XG push SDK's pass-through message; XGPushBaseReceiver fills it from the broadcast.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {

	String title;
	String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
