/*
 * Prompts for a version update and opens the download URL from setVersionInfo with an ACTION_VIEW
 * intent. Force value 1 hides the cancel button, uses the important-update title, and makes any
 * dismissal finish the host activity. setVersionInfo must be called before the dialog is used,
 * since confirm and dismiss both read versionInfo.
 */
package com.brabefen.mrstudio.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.model.Version;

/**
 * @describe 版本升级对话框
 * 
 */
public class UpdateDialog extends Dialog{
	private Context context = null;
	
	private TextView titleText = null;
	private TextView confirmButton = null;
	private TextView cancelButton = null;
	
	private Version versionInfo = null;
	
	public UpdateDialog(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update);
		
		// Touching outside does not close it, so the user has to use a button or back.
		setCanceledOnTouchOutside(false);
		
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		titleText = (TextView)findViewById(R.id.tv_title);
		confirmButton = (TextView)findViewById(R.id.btn_yes);
		cancelButton = (TextView)findViewById(R.id.btn_no);
		
		bindConfirm();
		bindCancel();
	}
	
	private void bindConfirm(){
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means a forced update finishes the activity before the download
				// intent starts; startActivity is still called on that context.
				dismiss();
				
				String url = versionInfo.getDownloadUrl();  
				Intent intent = new Intent();  
				// This string equals Intent.ACTION_VIEW; if no app can handle the URL,
				// startActivity throws ActivityNotFoundException.
				intent.setAction("android.intent.action.VIEW");  
				Uri contentUrl = Uri.parse(url);  
				intent.setData(contentUrl);  
				context.startActivity(intent);
			}
		});
	}
	
	private void bindCancel(){
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setVersionInfo(Version versionInfo) {
		this.versionInfo = versionInfo;
		
		// Only a force value of 1 counts as forced; any other value shows the normal title and
		// keeps cancel.
		if(this.versionInfo.getForce() == 1){
			cancelButton.setVisibility(View.GONE);
			titleText.setText(context.getString(R.string.hint_version_update_important));
		}else{
			titleText.setText(context.getString(R.string.hint_version_update));
		}
	}

	@Override//普通更新点取消按钮时不退出程序
	public void dismiss() {
		super.dismiss();
		
		// For a forced update, every dismissal ends the activity, which requires context to be an
		// Activity.
		if(versionInfo.getForce() == 1){
			((Activity)context).finish();
		}
	}
}
