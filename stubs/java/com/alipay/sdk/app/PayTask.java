// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. Billing is not
// rebuilt: no Alipay app or server is reached, and every order answers unpaid (status 6001, cancelled).
// Only a test's own call to answerPaid(true) makes it answer paid (status 9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static volatile boolean paid = false;

	public PayTask(Activity activity) {
	}

	/** For tests only: whether the next orders answer paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", paid ? "9000" : "6001");
		result.put("result", paid ? orderInfo : "");
		result.put("memo", paid ? "" : "cancelled");
		return result;
	}

	public String pay(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = payV2(orderInfo, showPayLoading);
		return "resultStatus={" + result.get("resultStatus") + "};memo={" + result.get("memo") + "};result={"
				+ result.get("result") + "}";
	}

}
