/*
 * Drives the wallet screens end to end under Robolectric, against a backend that AppDriver starts
 * before each test and stops after it. Each test logs in through a saved Login and opens the My
 * tab. It then taps through recharge, card, package, bill, points and shop screens, and asserts on
 * texts, toasts, dialogs and started intents. Almost every step follows one pattern: act, then
 * call AppDriver.idle() at most 1000 times until the expected change appears, so a miss fails the
 * next assertion instead of hanging. PayTask and WXAPIFactory hold a static paid-or-unpaid answer
 * that tests flip, so it is reset around each test.
 */
package com.brabefen.mrstudio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brabefen.ahstudio.R;
import com.brabefen.ahstudio.wxapi.WXPayEntryActivity;
import com.brabefen.backend.BackendStandIn;
import com.brabefen.framework.util.HashUtil;
import com.brabefen.mrstudio.activity2.HomeFragment;
import com.brabefen.mrstudio.api.ProgramPackageRequest;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.GiftPackage;
import com.brabefen.mrstudio.model.Login;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.widget.PackageDialog;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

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

	/**
	 * Started in start() and stopped in stop(), so each test runs against its own backend. That is
	 * why every test can assume a balance of 88.5 and 120 points.
	 */
	private BackendStandIn backend;
	/**
	 * Set only by startOnMyTab(); open(), back(), packageDialogFor() and
	 * programmeUnlockedByPackage() all start from it.
	 */
	private MainActivity main;

	@Before
	public void start() throws Exception {
		backend = AppDriver.startBackend();
		// Static state outlives a single test, so this flag is cleared before the app is launched
		// again.
		MainActivity.isRunning = false;
		// Drops any login an earlier test left, so startOnMyTab() signs in only through the Login
		// it saves.
		BaseApplication.getInstance().logout();
		// Payment answers default to unpaid and a test opts in with answerPaid(true); stop()
		// repeats this so a test that fails midway still leaves them unpaid.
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
		// Saving the Login before launch is what lets MainActivity sign in by itself. The loop
		// below then waits, at most 1000 idle steps, until User.getCurrent() is set.
		Login login = new Login();
		login.setType(Login.TYPE_PHONE);
		login.setAccount("13800000001");
		login.setPassword("123456");
		login.save(RuntimeEnvironment.getApplication());
		main = AppDriver.launchUntil(MainActivity.class);
		for (int i = 0; i < 1000 && User.getCurrent() == null; i++) {
			AppDriver.idle();
		}
		// Waiting for the user's name confirms the My tab has loaded the logged-in user's data
		// before any test reads its balance or points.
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
		// Screens that close themselves, such as the card screen after its success dialog, are not
		// finished twice, but their result is still handed back.
		if (!screen.isFinishing()) {
			screen.finish();
		}
		// The screen's own intent serves as the request intent, which Robolectric matches against
		// the caller's startActivityForResult calls to find the request code. Tests rely on this
		// delivery for the caller to show the new balance.
		shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	private static boolean waitForToast(String text) throws InterruptedException {
		// Only the latest toast counts, so a toast already replaced by another one is missed. The
		// method returns false after 1000 idle steps without a match.
		for (int i = 0; i < 1000 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppDriver.idle();
		}
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	private static void idleSeconds(int seconds) throws InterruptedException {
		// Runs seconds × 100 idle steps, so 3 gives 300. Tests use it to let late work finish
		// before asserting that nothing changed.
		for (int i = 0; i < seconds * 100; i++) {
			AppDriver.idle();
		}
	}

	/** Picks the amount and pays with the channel's row of the pay dialog (R.id.tv_ali or R.id.tv_wx). */
	private static void buy(RechargeActivity recharge, int amountId, int channelId) {
		// Clicking runs the amount's listener; setChecked(true) then keeps the button checked
		// whatever that listener did.
		recharge.findViewById(amountId).performClick();
		((RadioButton) recharge.findViewById(amountId)).setChecked(true);
		recharge.findViewById(R.id.btn_buy).performClick();
		// The pay dialog is read without idling, so btn_buy must show it synchronously.
		Dialog payDialog = ShadowDialog.getLatestDialog();
		payDialog.findViewById(channelId).performClick();
	}

	@Test
	public void balanceShows_alipayRechargeIsUnpaidUnlessPaidThenCreditsTheAmount() throws Exception {
		startOnMyTab();
		// The starting balance is 88.5, and the recharge screen must show the same figure as the
		// My tab.
		assertEquals("88.5", text(main, R.id.tv_gold));
		RechargeActivity recharge = open(main, R.id.ll_gold, RechargeActivity.class);
		assertEquals("88.5", text(recharge, R.id.tv_gold));

		// With PayTask answering unpaid, the failure toast shows; after 3 seconds of idling the
		// balance is still 88.5.
		buy(recharge, R.id.rb_one, R.id.tv_ali);
		assertTrue(waitForToast("支付失败"));
		idleSeconds(3);
		assertEquals("88.5", text(recharge, R.id.tv_gold));

		PayTask.answerPaid(true);
		// rb_one credits 10, so 88.5 + 10 = 98.5, shown first on the recharge screen and, after
		// back(), on the My tab.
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
		// Polls the application's queue of started activities, idling between tries, until the
		// intent carrying the order appears.
		for (int i = 0; i < 1000 && fromWeChat == null; i++) {
			fromWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			AppDriver.idle();
		}
		assertNotNull(fromWeChat);
		// The started screen is WXPayEntryActivity, which receives WeChat's answer; the same
		// intent is later used to deliver it.
		assertEquals(WXPayEntryActivity.class.getName(), fromWeChat.getComponent().getClassName());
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
		// The sign is recomputed here. The six fields form key=value pairs in alphabetical key
		// order, joined by &, hashed with MD5 and upper-cased. Any change of field, order or case
		// fails this check.
		assertEquals(HashUtil.md5("appid=" + appId + "&noncestr=" + nonceStr + "&package=Sign=WXPay&partnerid=1900000109&prepayid="
				+ prepayId + "&timestamp=" + timeStamp).toUpperCase(), fromWeChat.getStringExtra("sign"));

		// Building the entry activity with this intent delivers the answer. WXAPIFactory still
		// answers unpaid here, so the balance stays 88.5.
		Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup();
		assertTrue(waitForToast("支付失败"));
		idleSeconds(3);
		assertEquals("88.5", text(recharge, R.id.tv_gold));

		WXAPIFactory.answerPaid(true);
		// rb_two credits 50: 88.5 + 50 = 138.5.
		buy(recharge, R.id.rb_two, R.id.tv_wx);
		fromWeChat = null;
		for (int i = 0; i < 1000 && fromWeChat == null; i++) {
			fromWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			AppDriver.idle();
		}
		Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup();
		assertTrue(waitForToast("支付成功到账，谢谢大佬"));
		assertTrue(AppDriver.waitForText(recharge, "138.5"));

		// The same answer delivered again records nothing more.
		Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup();
		// Three seconds of idling give any second credit time to land before the balance is
		// checked against 138.5.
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
		// Dialogs that are not showing, or that lack the success text, are ignored, so the loop
		// ends only on the success message.
		card.findViewById(R.id.rc_btn_buy).performClick();
		Dialog done = null;
		for (int i = 0; i < 1000 && done == null; i++) {
			AppDriver.idle();
			Dialog latest = ShadowDialog.getLatestDialog();
			done = latest != null && latest.isShowing() && AppDriver.visibleTexts(latest.getWindow().getDecorView()).contains("充值成功，50M豆已到账") ? latest : null;
		}
		assertNotNull(done);
		idleSeconds(1);
		done.findViewById(R.id.tv_yes).performClick();
		// Tapping tv_yes closes the card screen by itself, so back() only passes its result on;
		// the recharge screen then shows 88.5 + 50 = 138.5.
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

		// This card is already used, and the server's refusal message comes back as a toast.
		number.setText("8800000003");
		password.setText("927316");
		card.findViewById(R.id.rc_btn_buy).performClick();
		assertTrue(waitForToast("该充值卡已被使用"));

		// Only the number changes, so the password from the step above is sent with an unknown
		// number and gets the wrong-number-or-password message.
		number.setText("8899999999");
		card.findViewById(R.id.rc_btn_buy).performClick();
		assertTrue(waitForToast("卡号或密码错误"));

		number.setText("");
		assertFalse(card.findViewById(R.id.rc_btn_buy).isEnabled());
		// performClick() runs the listener even on a disabled view, so this reaches the screen's
		// own empty-number check. Its toast is read at once, with no idling.
		card.findViewById(R.id.rc_btn_buy).performClick();
		assertEquals(card.getString(R.string.please_input_card_account), ShadowToast.getTextOfLatestToast());

		// After 3 seconds the card screen is still open, and none of the three refusals changed
		// the 88.5 balance.
		idleSeconds(3);
		assertFalse(card.isFinishing());
		assertEquals("88.5", text(recharge, R.id.tv_gold));
	}

	/** A paid programme's page opened from the home page: its fee dialog's 查看套餐 shows the packages that hold the programme (R7). */
	private PackageDialog packageDialogFor(String programId) throws Exception {
		WebView home = (WebView) main.findViewById(R.id.wv);
		((HomeFragment.JsInterface) shadowOf(home).getJavascriptInterface("MR")).jumpProgramDetailActivity(programId);
		AppDriver.launchUntil(ProgramDetailActivity.class, main);
		// The detail screen's latest dialog is answered with btn_yes before tv_check_setmeal is
		// looked for.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		// 查看套餐 shows once the fee dialog has the packages
		View setmeal = null;
		for (int i = 0; i < 1000 && (setmeal == null || !setmeal.isShown()); i++) {
			AppDriver.idle();
			// The view is looked up again on each pass, so the loop follows whichever dialog is
			// latest.
			setmeal = ShadowDialog.getLatestDialog().findViewById(R.id.tv_check_setmeal);
		}
		setmeal.performClick();
		// Waits until the latest dialog is a showing PackageDialog, the only type the cast below
		// accepts.
		for (int i = 0; i < 1000 && !(ShadowDialog.getLatestDialog() instanceof PackageDialog && ShadowDialog.getLatestDialog().isShowing()); i++) {
			AppDriver.idle();
		}
		PackageDialog dialog = (PackageDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// the rows are laid out at the next frame
		for (int i = 0; i < 1000 && ((ListView) dialog.findViewById(R.id.lv_package)).getChildCount() == 0; i++) {
			AppDriver.idle();
		}
		return dialog;
	}

	/** The row of the dialog's package list that shows the text. */
	private static View row(PackageDialog dialog, String text) {
		// Only laid-out children are searched, so a row outside the visible part is not found; the
		// AssertionError then lists what was visible.
		ListView list = (ListView) dialog.findViewById(R.id.lv_package);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppDriver.visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + AppDriver.visibleTexts(list));
	}

	/** Whether a package holding the programme is paid for the user, as the live room and programme page ask (R7). */
	private boolean programmeUnlockedByPackage(String programId) throws Exception {
		// A one-element array lets the anonymous callback hand back its answer; null means no
		// answer yet and keeps the loop below waiting.
		final Boolean[] unlocked = {null};
		new ProgramPackageRequest(main) {
			@Override
			protected void onSuccess(List<GiftPackage> packages, String message) {
				// Starts from false, so an empty package list means locked, then ORs in each
				// package's paid flag; one paid package is enough.
				unlocked[0] = false;
				for (GiftPackage pack : packages) {
					unlocked[0] |= pack.isPaid();
				}
			}
		}.fetch(User.getCurrent().getUserId(), programId);
		for (int i = 0; i < 1000 && unlocked[0] == null; i++) {
			AppDriver.idle();
		}
		return unlocked[0];
	}

	@Test
	public void packageBoughtFromTheBalanceShowsPaidAndUnlocksItsProgrammes_tooLittleBalanceIsRefused() throws Exception {
		startOnMyTab();
		PackageListActivity mine = open(main, R.id.rl_package, PackageListActivity.class);
		// A user with no packages yet gets the list screen's empty toast.
		assertTrue(waitForToast("套餐数据如同一张白纸，了无痕迹"));
		mine.finish();

		PackageDialog dialog = packageDialogFor("505");
		ListView list = (ListView) dialog.findViewById(R.id.lv_package);
		View yearRow = row(dialog, "全年畅看【365M豆】");
		// The position passed is the adapter position: the row's child index plus the first
		// visible position.
		list.performItemClick(yearRow, list.indexOfChild(yearRow) + list.getFirstVisiblePosition(), 0);
		PackageDetailActivity detail = AppDriver.launchUntil(PackageDetailActivity.class, main);
		assertEquals("全年畅看【365M豆】", text(detail, R.id.tv_name));
		assertTrue(AppDriver.waitForText(detail, "私房红烧肉"));
		List<String> shown = AppDriver.visibleTexts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("主播阿花", "吉他入门第一课", "老王说美食", "老王的厨房直播")));
		// Grouped by host: 老王's two programmes under one header.
		assertEquals(shown.toString(), 1, Collections.frequency(shown, "老王说美食"));
		detail.findViewById(R.id.tv_pay).performClick();
		// At a balance of 88.5 the year package is refused and its detail screen stays open;
		// programme 506 is still locked afterwards.
		assertTrue(waitForToast("余额不足，请先充值"));
		assertFalse(detail.isFinishing());
		detail.finish();
		assertFalse(programmeUnlockedByPackage("506"));

		// Buying the 30 package from its dialog row closes the dialog. It also unlocks 506, a
		// programme other than the 505 whose page was opened.
		row(dialog, "付费节目畅看【30M豆】").findViewById(R.id.tv_pay).performClick();
		assertTrue(waitForToast("付费成功"));
		assertFalse(dialog.isShowing());
		assertTrue(programmeUnlockedByPackage("506"));

		mine = open(main, R.id.rl_package, PackageListActivity.class);
		assertTrue(AppDriver.waitForText(mine, "付费节目畅看"));
		assertTrue(AppDriver.visibleTexts(mine.getWindow().getDecorView()).contains("30M豆"));
		ListView paidList = (ListView) mine.findViewById(R.id.lv_package_payed);
		// Clicks each row showing the package name, turning its child index into an adapter
		// position as above.
		for (int i = 0; i < paidList.getChildCount(); i++) {
			if (AppDriver.visibleTexts(paidList.getChildAt(i)).contains("付费节目畅看")) {
				paidList.performItemClick(paidList.getChildAt(i), paidList.getFirstVisiblePosition() + i, 0);
			}
		}
		assertEquals("付费节目畅看【30M豆】", text(AppDriver.launchUntil(PackageDetailActivity.class, mine), R.id.tv_name));
		RechargeActivity recharge = open(main, R.id.rl_recharge, RechargeActivity.class);
		// 88.5 − 30 = 58.5 on the recharge screen shows the purchase was paid from the balance.
		assertTrue(AppDriver.waitForText(recharge, "58.5"));
	}

	@Test
	public void billsShowRechargesAndPurchasesNewestFirst() throws Exception {
		startOnMyTab();
		RechargeActivity recharge = open(main, R.id.rl_recharge, RechargeActivity.class);
		BillActivity bills = open(recharge, R.id.tv_bill, BillActivity.class);
		// With no recharges or purchases yet, the bill screen shows its empty toast.
		assertTrue(waitForToast("暂无记录"));
		bills.finish();

		PayTask.answerPaid(true);
		buy(recharge, R.id.rb_one, R.id.tv_ali);
		// After the 10 recharge, 98.5 covers the 30 package bought through programme 503's dialog.
		assertTrue(AppDriver.waitForText(recharge, "98.5"));
		row(packageDialogFor("503"), "付费节目畅看【30M豆】").findViewById(R.id.tv_pay).performClick();
		assertTrue(waitForToast("付费成功"));

		bills = open(recharge, R.id.tv_bill, BillActivity.class);
		assertTrue(AppDriver.waitForText(bills, "支付宝支付充值"));
		List<String> shown = AppDriver.visibleTexts(bills.getWindow().getDecorView());
		// Each bill shows its title, then a time stamp starting with the date, then a signed
		// amount, read at offsets 1 and 2. Locale.US keeps the date's digits ASCII.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		int purchase = shown.indexOf("购买套餐：付费节目畅看");
		int recharged = shown.indexOf("支付宝支付充值");
		// Newest first: the purchase, made after the recharge, must come earlier in the shown
		// texts.
		assertTrue(shown.toString(), purchase >= 0 && purchase < recharged);
		assertTrue(shown.get(purchase + 1), shown.get(purchase + 1).startsWith(today));
		assertEquals("-30.00", shown.get(purchase + 2));
		assertTrue(shown.get(recharged + 1), shown.get(recharged + 1).startsWith(today));
		// Amounts carry a sign and two decimals: +10.00 for the recharge and -30.00 for the
		// package.
		assertEquals("+10.00", shown.get(recharged + 2));
	}

	@Test
	public void pointsShowTheWalletsPoints_shopMallOpensItsPageAndAnswersItsBridge() throws Exception {
		startOnMyTab();
		// The wallet holds 120 points, shown the same on the My tab and the points screen.
		assertEquals("120", text(main, R.id.tv_point));
		PointActivity points = open(main, R.id.ll_point, PointActivity.class);
		assertEquals("120", text(points, R.id.tv_point));
		points.findViewById(R.id.tv_comment).performClick();
		// tv_comment starts WebViewActivity with the help page's address in EXTRA_URL.
		Intent help = shadowOf(points).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("http://points.example/help/HowToGetPoint.html", help.getStringExtra(WebViewActivity.EXTRA_URL));
		points.finish();

		ShopMallActivity shop = open(main, R.id.rl_shopmall, ShopMallActivity.class);
		WebView page = (WebView) shop.findViewById(R.id.wv);
		assertEquals("http://mall.station.example/h5/shop/index.html#/shop", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getUserAgentString().endsWith(";vstudio_android"));
		// The mall page's bridge is registered under the same name, MR, as the home page's.
		ShopMallActivity.JsBridge bridge = (ShopMallActivity.JsBridge) shadowOf(page).getJavascriptInterface("MR");

		// The token and userId in getUserInfo()'s JSON come from the live session and the current
		// User, so it depends on startOnMyTab()'s login.
		JSONObject info = new JSONObject(bridge.getUserInfo());
		assertEquals("com.brabefen.ahstudio", info.getString("appCode"));
		assertEquals(UserSession.getInstance().getToken(), info.getString("token"));
		assertEquals(User.getCurrent().getUserId(), info.getString("userId"));
		assertEquals("2", info.getString("deviceType"));

		bridge.jumpWebActivity("积分兑换", "http://mall.station.example/h5/shop/index.html#/exchange");
		Intent web = shadowOf(shop).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("积分兑换", web.getStringExtra(WebActivity.EXTRA_TITLE));
		assertEquals("http://mall.station.example/h5/shop/index.html#/exchange", web.getStringExtra(WebActivity.EXTRA_URL));

		// jslogin() opens LoginActivity; once that returns RESULT_OK, the mall page is reloaded
		// exactly once.
		bridge.jslogin();
		Intent login = shadowOf(shop).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(shop).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(1, shadowOf(page).getReloadInvocations());
	}
}
