/*
 * Receives WeChat Pay results. The activity builds a WeChat API handle from the configured app id,
 * passes each delivered intent to it, and reacts in onResp. A successful payment shows a toast,
 * calls the statically registered callback and closes the screen. A failed one shows a different
 * toast and also closes it.
 */
package com.brabefen.mrstudio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.umeng.social.constants.PayConfig;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends  Activity implements IWXAPIEventHandler {
	/**
	 * Static, so one registration serves every instance and stays set until it is replaced.
	 */
	private static WXPayCallback			payCallback	= null;
	
	private IWXAPI							api;

	public interface WXPayCallback {
		void onPaySuccess();
	}
	
	public static void setPayCallback(WXPayCallback payCallback) {
		WXPayEntryActivity.payCallback = payCallback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, PayConfig.appId);
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent consistent with the intent that is about to be handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		ToastHelper.showMessage("支付宝宝正在算账，算盘噼啪响…");
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: WeChat pay response
		if (resp.getType() == 5) {
			// Zero takes the success branch; any other code counts as a failure.
			if (resp.errCode == 0) {
				ToastHelper.showMessage("支付成功到账，谢谢大佬");
				
				if(payCallback != null) {
					payCallback.onPaySuccess();
				}
			} else {
				ToastHelper.showMessage("支付失败");
			}

			finish();
		}
	}

}
