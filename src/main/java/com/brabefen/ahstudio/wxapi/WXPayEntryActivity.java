/*
 * Receives WeChat payment results and turns them into a toast and an optional success callback.
 * onCreate builds the API client and passes it the launching intent, and onNewIntent does the same
 * for later intents; both route to onReq or onResp. A static callback, set through setPayCallback
 * before paying, is shared by all instances and runs only on a successful payment response.
 */
package com.brabefen.ahstudio.wxapi;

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

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi = null;
	/**
	 * Static, so it outlives each activity instance and stays set until setPayCallback replaces
	 * it.
	 */
	private static PayCallback payCallback = null;

	public WXPayEntryActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		wxApi = WXAPIFactory.createWXAPI(this, PayConfig.appId);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Storing the new intent keeps getIntent in step with the one just handled.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		ToastHelper.showMessage("支付宝宝正在算账，算盘噼啪响…");
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: 微信支付的回调类型
		if (resp.getType() == 5) {
			// An errCode of 0 means success; any other code only shows the failure toast.
			if (resp.errCode == 0) {
				ToastHelper.showMessage("支付成功到账，谢谢大佬");
				if (payCallback != null) {
					payCallback.onSuccess();
				}
			} else {
				ToastHelper.showMessage("支付失败");
			}

			// The activity closes only for payment responses; other response types leave it open.
			finish();
		}
	}

	/**
	 * 设置支付回调
	 * 
	 * @param callback
	 */
	public static void setPayCallback(PayCallback callback) {
		payCallback = callback;
	}

	public interface PayCallback {
		public void onSuccess();
	}

}
