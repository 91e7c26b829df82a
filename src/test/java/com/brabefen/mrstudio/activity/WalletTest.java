package com.brabefen.mrstudio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brabefen.ahstudio.R;
import com.brabefen.backend.BackendStandIn;
import com.brabefen.framework.util.HashUtil;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Login;
import com.brabefen.mrstudio.model.User;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet screens reached from the My tab, against the backend stand-in: balance, recharges, cards, bills, packages. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	private BackendStandIn backend;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		backend = AppDriver.startBackend();
		MainActivity.isRunning = false;
		BaseApplication.getInstance().logout();
		PayTask.answerPaid(false);
		WXAPIFactory.answerPaid(false);
	}

	@After
	public void stop() {
		PayTask.answerPaid(false);
		WXAPIFactory.answerPaid(false);
		AppDriver.stopBackend(backend);
	}

	/** Starts the app with the viewer's saved login and opens the My tab. */
	private void startOnMyTab() throws Exception {
		Login login = new Login();
		login.setType(Login.TYPE_PHONE);
		login.setAccount("13800000001");
		login.setPassword("123456");
		login.save(RuntimeEnvironment.getApplication());
		main = AppDriver.launchUntil(MainActivity.class);
		for (int i = 0; i < 1000 && User.getCurrent() == null; i++) {
			AppDriver.idle();
		}
		main.findViewById(R.id.rl_my).performClick();
		assertTrue(AppDriver.waitForText(main, "小明"));
	}

	/** Taps the view and returns the activity it starts, created and resumed. */
	private <T extends Activity> T open(Activity from, int viewId, Class<T> type) throws Exception {
		from.findViewById(viewId).performClick();
		return AppDriver.launchUntil(type, from);
	}

	/** Finishes the screen and hands its result to the one that started it for a result, as Android does. */
	private static void back(Activity screen, Activity to) {
		if (!screen.isFinishing()) {
			screen.finish();
		}
		shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	private static boolean waitForToast(String text) throws InterruptedException {
		for (int i = 0; i < 1000 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppDriver.idle();
		}
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	private static void idleSeconds(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 100; i++) {
			AppDriver.idle();
		}
	}

	/** Picks the amount and pays with the channel's row of the pay dialog (R.id.tv_ali or R.id.tv_wx). */
	private static void buy(RechargeActivity recharge, int amountId, int channelId) {
		recharge.findViewById(amountId).performClick();
		((android.widget.RadioButton) recharge.findViewById(amountId)).setChecked(true);
		recharge.findViewById(R.id.btn_buy).performClick();
		Dialog payDialog = ShadowDialog.getLatestDialog();
		payDialog.findViewById(channelId).performClick();
	}

	@Test
	public void balanceShowsOnTheMyTabAndInRecharge() throws Exception {
		startOnMyTab();
		assertEquals("88.5", text(main, R.id.tv_gold));
		RechargeActivity recharge = open(main, R.id.ll_gold, RechargeActivity.class);
		assertEquals("88.5", text(recharge, R.id.tv_gold));
		assertTrue(AppDriver.visibleTexts(recharge.getWindow().getDecorView()).contains("88.5"));
	}

	@Test
	public void alipayRechargeIsUnpaidUnlessPaidThenCreditsTheAmount() throws Exception {
		startOnMyTab();
		RechargeActivity recharge = open(main, R.id.rl_recharge, RechargeActivity.class);

		buy(recharge, R.id.rb_one, R.id.tv_ali);
		assertTrue(waitForToast("支付失败"));
		idleSeconds(3);
		assertEquals("88.5", text(recharge, R.id.tv_gold));

		PayTask.answerPaid(true);
		buy(recharge, R.id.rb_one, R.id.tv_ali);
		assertTrue(waitForToast("支付成功到账，谢谢大佬"));
		assertTrue(AppDriver.waitForText(recharge, "98.5"));

		back(recharge, main);
		assertTrue(AppDriver.waitForText(main, "98.5"));
	}

	@Test
	public void wechatRechargeSendsTheOrderToWeChatAndCreditsOnlyWhenPaidOnce() throws Exception {
		startOnMyTab();
		RechargeActivity recharge = open(main, R.id.rl_recharge, RechargeActivity.class);

		buy(recharge, R.id.rb_two, R.id.tv_wx);
		Intent fromWeChat = null;
		for (int i = 0; i < 1000 && fromWeChat == null; i++) {
			fromWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			AppDriver.idle();
		}
		assertNotNull(fromWeChat);
		assertEquals(com.brabefen.ahstudio.wxapi.WXPayEntryActivity.class.getName(), fromWeChat.getComponent().getClassName());
		// The order WeChat got: each value of the server's payInfo in the PayReq field of its name.
		String appId = fromWeChat.getStringExtra("appId");
		String prepayId = fromWeChat.getStringExtra("prepayId");
		String nonceStr = fromWeChat.getStringExtra("nonceStr");
		String timeStamp = fromWeChat.getStringExtra("timeStamp");
		assertEquals("wx5a1e0c0standin", appId);
		assertEquals("1900000109", fromWeChat.getStringExtra("partnerId"));
		assertTrue(prepayId, prepayId.startsWith("wxR"));
		assertEquals("Sign=WXPay", fromWeChat.getStringExtra("packageValue"));
		assertTrue(timeStamp, timeStamp.matches("\\d{10}"));
		assertTrue(nonceStr, nonceStr.matches("[0-9A-F]{16}"));
		assertEquals(HashUtil.md5("appid=" + appId + "&noncestr=" + nonceStr + "&package=Sign=WXPay&partnerid=1900000109&prepayid="
				+ prepayId + "&timestamp=" + timeStamp).toUpperCase(), fromWeChat.getStringExtra("sign"));

		Robolectric.buildActivity(com.brabefen.ahstudio.wxapi.WXPayEntryActivity.class, fromWeChat).setup();
		assertTrue(waitForToast("支付失败"));
		idleSeconds(3);
		assertEquals("88.5", text(recharge, R.id.tv_gold));

		WXAPIFactory.answerPaid(true);
		buy(recharge, R.id.rb_two, R.id.tv_wx);
		fromWeChat = null;
		for (int i = 0; i < 1000 && fromWeChat == null; i++) {
			fromWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			AppDriver.idle();
		}
		Robolectric.buildActivity(com.brabefen.ahstudio.wxapi.WXPayEntryActivity.class, fromWeChat).setup();
		assertTrue(waitForToast("支付成功到账，谢谢大佬"));
		assertTrue(AppDriver.waitForText(recharge, "138.5"));

		// The same answer delivered again records nothing more.
		Robolectric.buildActivity(com.brabefen.ahstudio.wxapi.WXPayEntryActivity.class, fromWeChat).setup();
		idleSeconds(3);
		assertEquals("138.5", text(recharge, R.id.tv_gold));
	}

	@Test
	public void rechargeCardCreditsItsValueOnce() throws Exception {
		startOnMyTab();
		RechargeActivity recharge = open(main, R.id.rl_recharge, RechargeActivity.class);
		RechargeCardActivity card = open(recharge, R.id.ic_recharge_card, RechargeCardActivity.class);
		((TextView) card.findViewById(R.id.et_account)).setText("8800000001");
		((TextView) card.findViewById(R.id.et_password)).setText("630571");
		card.findViewById(R.id.rc_btn_buy).performClick();
		Dialog done = null;
		for (int i = 0; i < 1000 && done == null; i++) {
			AppDriver.idle();
			Dialog latest = ShadowDialog.getLatestDialog();
			done = latest != null && latest.isShowing() ? latest : null;
		}
		assertNotNull(done);
		assertTrue(AppDriver.visibleTexts(done.getWindow().getDecorView()).contains("充值成功，50M豆已到账"));
		idleSeconds(1);
		done.findViewById(R.id.tv_yes).performClick();
		assertTrue(card.isFinishing());
		back(card, recharge);
		assertTrue(AppDriver.waitForText(recharge, "138.5"));
	}

	@Test
	public void usedOrUnknownCardIsRefusedWithTheServersMessage_emptyNumberGetsTheScreensCheck() throws Exception {
		startOnMyTab();
		RechargeActivity recharge = open(main, R.id.rl_recharge, RechargeActivity.class);
		RechargeCardActivity card = open(recharge, R.id.ic_recharge_card, RechargeCardActivity.class);
		TextView number = (TextView) card.findViewById(R.id.et_account);
		TextView password = (TextView) card.findViewById(R.id.et_password);

		number.setText("8800000003");
		password.setText("927316");
		card.findViewById(R.id.rc_btn_buy).performClick();
		assertTrue(waitForToast("该充值卡已被使用"));

		number.setText("8899999999");
		card.findViewById(R.id.rc_btn_buy).performClick();
		assertTrue(waitForToast("卡号或密码错误"));

		number.setText("");
		assertFalse(card.findViewById(R.id.rc_btn_buy).isEnabled());
		card.findViewById(R.id.rc_btn_buy).performClick();
		assertEquals(card.getString(R.string.please_input_card_account), ShadowToast.getTextOfLatestToast());

		idleSeconds(3);
		assertFalse(card.isFinishing());
		assertEquals("88.5", text(recharge, R.id.tv_gold));
	}
}
