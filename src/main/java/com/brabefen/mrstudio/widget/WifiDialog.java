/*
 * Asks about the Wi-Fi connection with two buttons and reports the choice to an OnChoiceListener
 * as CHOICE_CONFIRM or CHOICE_CANCEL. The buttons do not dismiss the dialog, so the listener
 * decides what happens, and with no listener set, clicks do nothing.
 */
package com.brabefen.mrstudio.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.brabefen.ahstudio.R;

/**
 * @describe wifi连接提示
 * 
 */
public class WifiDialog extends Dialog {
	/**
	 * The value passed to onChoice for each button.
	 */
	public final static int CHOICE_CONFIRM = 1;
	public final static int CHOICE_CANCEL = 2;

	private Button confirmButton = null;
	private Button cancelButton = null;

	private OnChoiceListener listener = null;

	public WifiDialog(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_wifi);

		// Outside touches do not close it, so a choice has to come from a button or back.
		setCanceledOnTouchOutside(false);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		confirmButton = (Button) findViewById(R.id.btn_yes);
		cancelButton = (Button) findViewById(R.id.btn_no);

		bindConfirm();
		bindCancel();
	}

	private void bindConfirm() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onChoice(CHOICE_CONFIRM);
				}
			}
		});
	}

	private void bindCancel() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onChoice(CHOICE_CANCEL);
				}
			}
		});
	}

	public void setListener(OnChoiceListener listener) {
		this.listener = listener;
	}

	/**
	 * 选择事件
	 * 
	 */
	public interface OnChoiceListener {
		/**
		 * Receives CHOICE_CONFIRM or CHOICE_CANCEL; closing the dialog is left to the
		 * implementation.
		 */
		public void onChoice(int choice);
	}
}
