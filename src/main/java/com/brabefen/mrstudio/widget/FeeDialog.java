/*
 * Shows a title-less payment prompt built from the dialog_fee layout, with a title, a message, and
 * cancel, buy and package buttons. Each button first dismisses the dialog and then calls an empty
 * protected hook, so callers subclass it and override onCancelClick, onBuyClick or onSetmealClick
 * to react. Button visibility is set from a promotion and a gift package list, or toggled
 * directly.
 */
package com.brabefen.mrstudio.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.model.GiftPackage;
import com.brabefen.mrstudio.model.Promotion;

import java.util.List;

/**
 * 收费对话框
 *
 */
public class FeeDialog extends Dialog {
	private TextView titleView;//标题
	private TextView messageView;//提示信息
	private TextView cancelView;//取消按钮
	private TextView buyView;//购买按钮
	private TextView setmealView;//套餐按钮
	
	public FeeDialog(Context context) {
		super(context);
		init();
	}
	
	/**
	 * requestWindowFeature has to run before setContentView; the transparent window background
	 * lets the layout's own shape show instead of the default dialog frame.
	 */
	private void init(){
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_fee);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		titleView = (TextView)this.findViewById(R.id.tv_title);
		messageView = (TextView)this.findViewById(R.id.tv_message);
		cancelView = (TextView)this.findViewById(R.id.tv_no);
		buyView = (TextView)this.findViewById(R.id.tv_maverick_buying);
		setmealView = (TextView)this.findViewById(R.id.tv_check_setmeal);
		
		bindCancelClick();
		bindBuyClick();
		bindSetmealClick();
	}
	
	/**
	 * The buy button shows only when a promotion is given, and the package button only when the
	 * list has at least one entry; a null list and an empty list both hide it.
	 */
	public void updateButtons(Promotion promotion, List<GiftPackage> giftPackageList){
		if(promotion == null) {
			buyView.setVisibility(View.GONE);
		} else {
			buyView.setVisibility(View.VISIBLE);
		}
		if(giftPackageList == null || giftPackageList.size() == 0){
			setmealView.setVisibility(View.GONE);
		}else{
			setmealView.setVisibility(View.VISIBLE);
		}
	}
	
	private void bindCancelClick(){
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the hook runs, so the hook sees it already
				// closing; the buy and package buttons follow the same order.
				dismiss();
				onCancelClick();
			}
		});
	}
	
	private void bindBuyClick(){
		buyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onBuyClick();
			}
		});
	}
	
	private void bindSetmealClick(){
		setmealView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onSetmealClick();
			}
		});
	}

	/**
	 * 隐藏购买按钮
	 */
	public void hideBuy(){
		buyView.setVisibility(View.GONE);
	}

	public void showBuy() {
		buyView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏【查看套餐】按钮
	 */
	public void hideSetmeal(){
		setmealView.setVisibility(View.GONE);
	}

	public void showSetmeal() {
		setmealView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Writes into the layout's own title view, since init removes the window title bar.
	 */
	@Override
	public void setTitle(int resId){
		titleView.setText(resId);
	}
	
	public void setTitleText(String title){
		titleView.setText(title);
	}
	
	public void setMessage(String message){
		messageView.setText(message);
	}

	public void setMessageRes(int resId){
		this.setMessage(getContext().getString(resId));
	}
	
	/**
	 * Closes only when showing, calling Dialog's dismiss directly.
	 */
	public void dismissIfShowing() {
		if(isShowing()){
			super.dismiss();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * Empty by default; subclasses override these three hooks to act on the button taps.
	 */
	protected void onSetmealClick(){}
	
	protected void onBuyClick(){}
	
	protected void onCancelClick(){}
}
