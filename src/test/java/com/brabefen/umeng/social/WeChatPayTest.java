package com.brabefen.umeng.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brabefen.umeng.social.constants.PayConfig;
import com.brabefen.umeng.social.sdk.PayHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

	private Activity activity;
	private final List<String> events = new ArrayList<String>();
	private PayHelper helper;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PayConfig.appId = "wx-app";
		PayConfig.mchId = "mch-1";
		PayConfig.apiKey = "key-1";
		PayConfig.notifyUrl = "http://localhost/notify";
		helper = new PayHelper(activity) {
			@Override
			protected void onPayStarted() {
				events.add("started");
			}

			@Override
			protected void onPayError(String errorMessage) {
				events.add("error:" + errorMessage);
			}
		};
	}

	@Test
	public void paySendsThePayReqAndWeChatAnswersUnpaid() {
		helper.pay("MD5", 100, "body", "attach", "SIGN-1", "prepay-1", "Sign=WXPay", "1700000000", "nonce-1");

		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.brabefen.ahstudio.wxapi.WXPayEntryActivity", sent.getComponent().getClassName());
		assertEquals("wx-app", sent.getStringExtra("appId"));
		assertEquals("mch-1", sent.getStringExtra("partnerId"));
		assertEquals("prepay-1", sent.getStringExtra("prepayId"));
		assertEquals("Sign=WXPay", sent.getStringExtra("packageValue"));
		assertEquals("nonce-1", sent.getStringExtra("nonceStr"));
		assertEquals("1700000000", sent.getStringExtra("timeStamp"));
		assertEquals("SIGN-1", sent.getStringExtra("sign"));
		final List<BaseResp> answers = new ArrayList<BaseResp>();
		WXAPIFactory.createWXAPI(activity, "wx-app").handleIntent(sent, new IWXAPIEventHandler() {
			@Override
			public void onReq(BaseReq req) {
			}

			@Override
			public void onResp(BaseResp resp) {
				answers.add(resp);
			}
		});
		assertEquals(5, answers.get(0).getType());
		assertEquals(-2, answers.get(0).errCode);
	}

	@Test
	public void payWithoutAppIdReportsTheRegisterError() {
		PayConfig.appId = null;
		helper.pay("MD5", 100, "body", "attach", "SIGN-1", "prepay-1", "Sign=WXPay", "1700000000", "nonce-1");

		assertEquals("error:Register app id fail.", events.get(0));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void unifiedOrderXmlCarriesTheUpperCaseMd5Sign() throws Exception {
		Method build = PayHelper.class.getDeclaredMethod("buildUnifiedOrderXml", String.class, String.class, int.class,
				String.class);
		build.setAccessible(true);

		String xml = (String) build.invoke(helper, "SN-1", "beans", 100, "extra");

		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		assertEquals("SN-1", text(root, "out_trade_no"));
		assertEquals("wx-app", text(root, "appid"));
		assertEquals("100", text(root, "total_fee"));
		String signed = "appid=wx-app&attach=extra&body=beans&mch_id=mch-1&nonce_str=" + text(root, "nonce_str")
				+ "&notify_url=http://localhost/notify&out_trade_no=SN-1&spbill_create_ip="
				+ text(root, "spbill_create_ip") + "&total_fee=100&trade_type=APP&key=key-1";
		assertEquals(md5(signed), text(root, "sign"));
	}

	@Test
	public void prepayAnswerIsParsedIntoASignedPayReq() throws Exception {
		handleResponse("<xml><return_code>SUCCESS</return_code><prepay_id>wx-prepay-9</prepay_id></xml>");

		assertEquals("started", events.get(0));
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("wx-prepay-9", sent.getStringExtra("prepayId"));
		assertEquals("Sign=WXPay", sent.getStringExtra("packageValue"));
		String signed = "appid=wx-app&noncestr=" + sent.getStringExtra("nonceStr") + "&package=Sign=WXPay&partnerid=mch-1"
				+ "&prepayid=wx-prepay-9&timestamp=" + sent.getStringExtra("timeStamp") + "&key=key-1";
		assertEquals(md5(signed), sent.getStringExtra("sign"));
	}

	@Test
	public void prepayAnswerWithoutIdOrUnreadableIsAnError() throws Exception {
		String refused = "<xml><return_code>FAIL</return_code><return_msg>bad sign</return_msg></xml>";
		handleResponse(refused);
		handleResponse("not xml");
		handleResponse(null);

		assertEquals("error:" + refused, events.get(0));
		assertTrue(events.get(1).startsWith("error:"));
		assertEquals("error:null", events.get(2));
		assertEquals(3, events.size());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private void handleResponse(String response) throws Exception {
		Class<?> task = Class.forName(PayHelper.class.getName() + "$RequestTask");
		Constructor<?> constructor = task.getDeclaredConstructor(PayHelper.class);
		constructor.setAccessible(true);
		Method handle = task.getDeclaredMethod("handleResponse", String.class);
		handle.setAccessible(true);
		handle.invoke(constructor.newInstance(helper), response);
	}

	private static String text(Element root, String tag) {
		return root.getElementsByTagName(tag).item(0).getTextContent();
	}

	private static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		return String.format("%032X", new BigInteger(1, digest));
	}

}
