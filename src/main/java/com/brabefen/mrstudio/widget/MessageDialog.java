/*
 * Shows a confirmation prompt with a title, a message, a confirm button and a cancel button that
 * can be hidden. Both buttons record the choice in confirmed and dismiss; the overridden dismiss
 * then calls onConfirm or onDismissed. dismissIfShowing closes the dialog without firing either
 * hook.
 */
package com.brabefen.mrstudio.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brabefen.ahstudio.R;

/**
 * @describe 消息确认对话框
 * 
 */
public class MessageDialog extends Dialog {
	private TextView titleText = null;
	private TextView messageText = null;
	private TextView confirmButton = null;
	private TextView cancelButton = null;

	/**
	 * Confirm sets it true and cancel sets it false; nothing resets it on show, so it keeps the
	 * value set by the last button pressed.
	 */
	private boolean confirmed = false;

	public MessageDialog(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_message);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		titleText = (TextView) findViewById(R.id.tv_title);
		messageText = (TextView) findViewById(R.id.tv_message);
		confirmButton = (TextView) findViewById(R.id.tv_yes);
		cancelButton = (TextView) findViewById(R.id.tv_no);

		bindConfirm();
		bindCancel();
	}

	private void bindConfirm() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmed = true;
				dismiss();
			}
		});
	}

	private void bindCancel() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmed = false;
				dismiss();
			}
		});
	}

	public void hideCancel() {
		cancelButton.setVisibility(View.GONE);
	}
	
	public void showCancel() {
		cancelButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(int resId) {
		titleText.setText(resId);
	}

	public void setTitleText(final String title) {
		titleText.setText(title);
	}

	public void setMessageText(final String message) {
		messageText.setText(message);
	}

	public void setMessageRes(int resId) {
		// Resolves the string resource, then goes through setMessageText.
		setMessageText(getContext().getString(resId));
	}

	public void dismissIfShowing() {
		if (isShowing()) {
			// Calls the superclass dismiss directly, so neither hook runs, and does so only while
			// the dialog is showing.
			super.dismiss();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// The hooks run after the window has closed; any dismissal through this method, not only
		// the buttons, reaches one of them.
		if (confirmed) {
			onConfirm();
		} else {
			onDismissed();
		}
	}

	protected void onConfirm() {
	}

	protected void onDismissed() {
	}

	/**
	 * Label of the confirm button (HostLiveActivity's exit dialog sets it).
	 */
	public void setPositiveText(String text) {
		confirmButton.setText(text);
	}

}
