/*
 * A non-cancel-on-outside-touch wait dialog with a progress wheel and a message line. The
 * constructors chain to supply a default message and theme, and the layout is built in the
 * constructor, so every setter can be used right after construction.
 */
package com.brabefen.mrstudio.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;

public class ProgressWaitDialog extends Dialog{
	
	/**
	 * Kept so applyMessage can show it once the views are bound.
	 */
	private String message;
	private View contentView;
	private ImageView animView;
	private TextView messageView;
	private ProgressWheel progressWheel;
	
	private Context context;

	public ProgressWaitDialog(Context context) {
		this(context, "请等待...");
	}

	public ProgressWaitDialog(Context context, String message) {
		this(context, message,R.style.MyDialog_);
	}

	public ProgressWaitDialog(Context context, String message, int theme) {
		super(context, theme);
		this.message = message;
		this.context = context;
		initLayout();
	}

	/**
	 * setContentView must come before bindViews because the dialog's findViewById only finds views
	 * after content is set, and applyMessage needs messageView.
	 */
	public void initLayout() {
		contentView = this.getLayoutInflater().inflate(R.layout.dlg_progress_waite, null);
		progressWheel = (ProgressWheel) contentView.findViewById(R.id.progress_wheel);
		this.setContentView(contentView);
		this.setCanceledOnTouchOutside(false);
		bindViews();
		applyMessage();
	}
	
	public void setProgressColor(int color) {
		progressWheel.setBarColor(color);
	}
	
	public void bindViews() {
		messageView = (TextView) findViewById(R.id.dpw_tv_msg);
		animView = (ImageView) findViewById(R.id.dpw_iv_anim);
	}
	
	public void applyMessage() {
		this.messageView.setText(message);
	}
	
	/**
	 * Updates both the stored text and the visible view, so a later applyMessage shows the same
	 * text.
	 */
	public void setMessage(String message) {
		this.message = message;
		this.messageView.setText(message);
	}
	
	@Override
	public void setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
	}
	
}
