/*
 * Robolectric tests for the Alipay helpers: building and RSA-signing an order string, paying
 * through AlipayRunner against PayTask, parsing PayResult from string and map answers, and
 * starting the demo activity under PayApplication. The pay test records each callback in answers
 * and results and waits for them by idling the main looper. The @After hook resets PayTask's paid
 * flag so that no test inherits a successful answer. configure() writes static PayConfig fields,
 * so each test sets the values it relies on.
 */
package com.brabefen.ali.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.brabefen.ali.pay.activity.DemoActivity;
import com.brabefen.ali.pay.app.PayApplication;
import com.brabefen.ali.pay.config.PayConfig;
import com.brabefen.ali.pay.model.PayInfoV2;
import com.brabefen.ali.pay.model.PayResult;
import com.brabefen.ali.pay.order.OrderUtils;
import com.brabefen.ali.pay.task.AlipayRunner;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

	/**
	 * Both lists are filled together by the runner's callbacks, in call order, so answers.get(i)
	 * and results.get(i) belong to the same payment.
	 */
	private final List<String> answers = new ArrayList<String>();
	private final List<PayResult> results = new ArrayList<PayResult>();

	@After
	public void unpaid() {
		PayTask.answerPaid(false);
	}

	@Test
	public void orderIsBuiltAndSignedWithTheConfiguredKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		// The private key reaches the signer only through PayConfig, as Base64 of its encoded
		// bytes.
		configure(Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT));
		PayInfoV2 info = info();

		String order = OrderUtils.buildOrderParamV2("SN-1", info);

		Map<String, String> params = parse(order);
		JSONObject biz = new JSONObject(params.get("biz_content"));
		assertEquals("SN-1", biz.getString("out_trade_no"));
		assertEquals("0.01", biz.getString("total_amount"));
		assertEquals("seller-1", biz.getString("seller_id"));
		assertEquals("app-1", params.get("app_id"));
		assertEquals("alipay.trade.app.pay", params.get("method"));
		// The timestamp is checked only for its yyyy-MM-dd HH:mm:ss shape, because its value
		// depends on the clock.
		assertTrue(params.get("timestamp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// the sign covers every other parameter, sorted by key and not encoded
		List<String> keysSorted = new ArrayList<String>(params.keySet());
		keysSorted.remove("sign");
		Collections.sort(keysSorted);
		StringBuilder content = new StringBuilder();
		for (String key : keysSorted) {
			content.append(content.length() == 0 ? "" : "&").append(key).append('=').append(params.get(key));
		}
		// Verifying with the matching public key, using SHA1withRSA over the UTF-8 bytes of the
		// rebuilt string, passes only if the builder signed exactly that sorted, unencoded
		// content.
		Signature verifier = Signature.getInstance("SHA1WithRSA");
		verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(keys.getPublic().getEncoded())));
		verifier.update(content.toString().getBytes("UTF-8"));
		assertTrue(verifier.verify(Base64.decode(params.get("sign"), Base64.DEFAULT)));
	}

	@Test
	public void payAnswersFailureUnlessTheTestSetsPaid() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// No private key is configured here, yet each pay call is still expected to reach a
		// callback.
		configure(null);
		AlipayRunner runner = runner(activity);

		runner.payV22(info());
		awaitAnswers(1);
		assertEquals("failure", answers.get(0));
		assertEquals(6001, results.get(0).getResultStatus());
		assertTrue(runner.getOrderInfo().matches("\\d{17}-\\d{14}"));

		// From here on PayTask answers as paid, so the next payments report 9000 and success, with
		// the raw order string as the result.
		PayTask.answerPaid(true);
		runner.pay2("partner=\"p\"&total_fee=\"0.01\"");
		awaitAnswers(2);
		assertEquals("success", answers.get(1));
		assertEquals(9000, results.get(1).getResultStatus());
		assertEquals("partner=\"p\"&total_fee=\"0.01\"", results.get(1).getResult());

		runner.payV22(info());
		awaitAnswers(3);
		assertEquals("success", answers.get(2));
		// The V2 result carries biz_content URL-encoded, so the order number is looked for after
		// the encoded quote-colon-quote sequence.
		assertTrue(results.get(2).getResult().contains("out_trade_no%22%3A%22" + runner.getOrderInfo()));
	}

	@Test
	public void payResultReadsTheStringAndTheMapAnswers() {
		// Braces inside a value survive, because each value is read between the outer braces that
		// follow its key.
		PayResult fromString = new PayResult("resultStatus={4000};memo={failed {code}};result={{\"a\":1}}");
		assertEquals(4000, fromString.getResultStatus());
		assertEquals("failed {code}", fromString.getMemo());
		assertEquals("{\"a\":1}", fromString.getResult());

		Map<String, String> map = new HashMap<String, String>();
		map.put("resultStatus", "9000");
		map.put("result", "");
		PayResult fromMap = new PayResult(map);
		assertEquals(9000, fromMap.getResultStatus());
		// An empty result in the map reads as null, the same as the missing memo.
		assertNull(fromMap.getResult());
		assertNull(fromMap.getMemo());
	}

	@Test
	@Config(application = PayApplication.class)
	public void demoStartsUnderPayApplication() {
		ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
		assertNotNull(controller.get().findViewById(android.R.id.content));
		assertEquals(1, ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount());
	}

	private AlipayRunner runner(Activity activity) {
		return new AlipayRunner(activity) {
			@Override
			protected void onPaySuccess(PayResult result) {
				results.add(result);
				answers.add("success");
			}

			@Override
			protected void onPayFailure(PayResult result) {
				results.add(result);
				answers.add("failure");
			}
		};
	}

	private void awaitAnswers(int count) {
		// Tries up to 500 rounds of 10 ms, about five seconds, idling the main looper each round
		// so that callbacks queued there run. The final assert fails if fewer answers came.
		for (int i = 0; i < 500 && answers.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertEquals(count, answers.size());
	}

	private static void configure(String privateKey) {
		PayConfig.APP_ID = "app-1";
		PayConfig.SELLER_ID = "seller-1";
		PayConfig.NOTIFY_URL = "http://localhost/notify";
		PayConfig.RSA_PRIVATE = privateKey;
	}

	private static PayInfoV2 info() {
		PayInfoV2 info = new PayInfoV2();
		info.setName("10 beans");
		info.setTotal("0.01");
		info.setDetail("beans");
		info.setType(PayInfoV2.TYPE_DEFAULT);
		return info;
	}

	private static Map<String, String> parse(String query) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			// Each pair is split only at its first '=', so values that contain '=', such as Base64
			// signatures, stay whole; values are URL-decoded as UTF-8.
			params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return params;
	}

}
