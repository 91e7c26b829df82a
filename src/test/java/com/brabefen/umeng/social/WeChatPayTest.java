/*
 * Drives PayHelper's WeChat payment under Robolectric: a pay call starts an activity, and that
 * activity's intent is fed straight back into WXPayEntryActivity, which shows a toast, finishes,
 * and on a paid answer calls the static pay callback. Each test records what PayHelper's error
 * hook and that callback report in a shared events list.
 */
package com.brabefen.umeng.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brabefen.ahstudio.wxapi.WXPayEntryActivity;
import com.brabefen.umeng.social.constants.PayConfig;
import com.brabefen.umeng.social.sdk.PayHelper;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

	private Activity activity;
	private final List<String> events = new ArrayList<String>();
	private PayHelper helper;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// PayConfig holds static fields, so each test sets them again; the missing-app-id test
		// clears appId.
		PayConfig.appId = "wx-app";
		PayConfig.mchId = "mch-1";
		helper = new PayHelper(activity) {
			@Override
			protected void onPayError(String errorMessage) {
				events.add("error:" + errorMessage);
			}
		};
		WXPayEntryActivity.setPayCallback(new WXPayEntryActivity.PayCallback() {
			@Override
			public void onSuccess() {
				events.add("paid");
			}
		});
	}

	@After
	public void unpaid() {
		// Static state outlives the test, so the paid answer goes back to false and the callback,
		// which holds this test's events list, is dropped.
		WXAPIFactory.answerPaid(false);
		WXPayEntryActivity.setPayCallback(null);
	}

	/** Pays, then lets WeChat answer by starting the app's entry activity with the intent it was sent. */
	private WXPayEntryActivity payAndAnswer() {
		helper.pay("MD5", 100, "body", "attach", "SIGN-1", "prepay-1", "Sign=WXPay", "1700000000", "nonce-1");
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("prepay-1", sent.getStringExtra("prepayId"));
		assertEquals("SIGN-1", sent.getStringExtra("sign"));
		return Robolectric.buildActivity(WXPayEntryActivity.class, sent).setup().get();
	}

	@Test
	public void entryActivityReportsUnpaidAndPaidAnswers() {
		WXPayEntryActivity entry = payAndAnswer();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// An unpaid answer reaches neither onPayError nor the success callback.
		assertTrue(events.isEmpty());
		assertTrue(entry.isFinishing());

		// The entry is rebuilt from a fresh pay call, so the toast and the single event checked
		// next come from the paid answer only.
		WXAPIFactory.answerPaid(true);
		entry = payAndAnswer();
		assertEquals("支付成功到账，谢谢大佬", ShadowToast.getTextOfLatestToast());
		assertEquals("[paid]", events.toString());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void payWithoutAppIdReportsTheRegisterError() {
		PayConfig.appId = null;
		helper.pay("MD5", 100, "body", "attach", "SIGN-1", "prepay-1", "Sign=WXPay", "1700000000", "nonce-1");

		assertEquals("error:Register app id fail.", events.get(0));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

}
