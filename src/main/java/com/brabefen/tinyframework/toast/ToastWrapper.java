/*
 * Shows text through one Toast built in the constructor, so each message replaces the previous
 * text instead of queuing another toast.
 */
package com.brabefen.tinyframework.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * Reuses a single Toast instance for all messages.
 * */

@SuppressLint("ShowToast")
public class ToastWrapper {
	
	private Toast			toast	= null;

	public ToastWrapper(Context context) {
		// Starts with empty placeholder text; the duration stays short until setDuration changes
		// it.
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	public void setDuration(int duration) {
		toast.setDuration(duration);
	}

	public void showResId(int resId) {
		toast.setText(resId);
		toast.show();
	}

	public void showMessage(String message) {
		toast.setText(message);
		toast.show();
	}
	
	public void cancel() {
		toast.cancel();
	}

}
