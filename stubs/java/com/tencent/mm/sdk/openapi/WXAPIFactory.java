// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which no registry serves.
// Billing is not rebuilt: no WeChat app or server is reached. registerApp takes any non-empty app id.
// sendReq(PayReq) answers as WeChat does, by starting the app's <package>.wxapi.WXPayEntryActivity with
// the answer (pay type 5, the order's fields), which handleIntent hands to the app's handler. The answer is
// unpaid (errCode -2, cancelled); only a test's own call to answerPaid(true) makes it paid (errCode 0).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static final int TYPE_PAY = 5;
	private static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
	private static final String EXTRA_TYPE = "wx_stand_in_type";

	private static volatile boolean paid = false;

	/** For tests only: whether the next pay requests answer paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {

			private String registered = appId;

			@Override
			public boolean registerApp(String id) {
				if (id == null || id.length() == 0) {
					return false;
				}
				registered = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq) || registered == null) {
					return false;
				}
				PayReq pay = (PayReq) req;
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_TYPE, TYPE_PAY);
				intent.putExtra(EXTRA_ERR_CODE, paid ? 0 : -2);
				intent.putExtra("appId", pay.appId);
				intent.putExtra("partnerId", pay.partnerId);
				intent.putExtra("prepayId", pay.prepayId);
				intent.putExtra("packageValue", pay.packageValue);
				intent.putExtra("nonceStr", pay.nonceStr);
				intent.putExtra("timeStamp", pay.timeStamp);
				intent.putExtra("sign", pay.sign);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
					return false;
				}
				final int type = intent.getIntExtra(EXTRA_TYPE, 0);
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
				handler.onResp(resp);
				return true;
			}
		};
	}

}
