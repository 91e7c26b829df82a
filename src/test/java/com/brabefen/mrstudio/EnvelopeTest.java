package com.brabefen.mrstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.brabefen.mrstudio.model.ArrayResult;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.mrstudio.model.ObjectResult2;
import com.brabefen.mrstudio.model.Result;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply envelopes as their callers read them: success, error, missing data and bad JSON. */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeTest {

	@Test
	public void envelopesOnSuccessErrorMissingDataAndBadJson() throws Exception {
		// Result: data is text; callers parse it as an object or an array, or use a string as it is.
		Result object = new Result("{\"code\":0,\"message\":\"ok\",\"data\":{\"point\":3}}");
		assertEquals(0, object.getCode());
		assertEquals(3, new JSONObject(object.getData()).getInt("point"));
		assertEquals("[]", new Result("{\"code\":0,\"data\":[]}").getData());
		assertEquals(2, new JSONArray(new Result("{\"code\":1,\"data\":[{},{}]}").getData()).length());
		assertEquals("4711", new Result("{\"code\":0,\"data\":\"4711\"}").getData());
		Result error = new Result("{\"code\":1,\"message\":\"验证码错误\"}");
		assertEquals(1, error.getCode());
		assertEquals("验证码错误", error.getMessage());
		assertNull(error.getData());
		assertNull(new Result("{\"code\":0,\"data\":null}").getData());
		assertEquals("", new Result("{\"code\":0}").getMessage());
		Result broken = new Result("<html>502</html>");
		assertEquals(Result.CODE_ERROR, broken.getCode());
		assertNull(broken.getData());

		// BossResult: data is an object, sent as one or as its text; an expired answer still reads.
		BossResult boss = new BossResult("{\"code\":0,\"message\":\"ok\",\"data\":{\"userId\":\"7\"}}");
		assertEquals("7", boss.getData().getString("userId"));
		assertEquals("7", new BossResult("{\"code\":0,\"data\":\"{\\\"userId\\\":\\\"7\\\"}\"}").getData().getString("userId"));
		BossResult expired = new BossResult("{\"code\":99003,\"message\":\"登录已过期\",\"data\":\"\"}");
		assertEquals(99003, expired.getCode());
		assertNull(expired.getData());
		assertNull(new BossResult("{\"code\":0,\"data\":{}}").getData());
		assertNull(new BossResult("{\"code\":1,\"message\":\"主播不存在\"}").getData());
		assertThrows(() -> new BossResult("not json"));
		assertThrows(() -> new BossResult("{\"message\":\"no code\"}"));

		// ObjectResult2 / ArrayResult: success is code 1 and data is JSON text; empty data is null.
		ObjectResult2 address = new ObjectResult2("{\"code\":1,\"data\":\"{\\\"channelStatus\\\":1}\"}");
		assertEquals(1, address.getCode());
		assertEquals(1, address.getData().getInt("channelStatus"));
		assertNull(new ObjectResult2("{\"code\":0,\"data\":\"{}\"}").getData());
		assertNull(new ObjectResult2("{\"code\":1}").getData());
		assertThrows(() -> new ObjectResult2("{\"data\":\"{}\"}"));
		ArrayResult sliders = new ArrayResult("{\"code\":1,\"data\":\"[{\\\"title\\\":\\\"a\\\"}]\",\"message\":\"m\"}");
		assertEquals("a", sliders.getData().getJSONObject(0).getString("title"));
		assertEquals("m", sliders.getMessage());
		assertNull(new ArrayResult("{\"code\":1,\"data\":\"[]\"}").getData());
		assertThrows(() -> new ArrayResult("[1,2]"));
	}

	interface Parse {
		void run() throws Exception;
	}

	private static void assertThrows(Parse parse) {
		try {
			parse.run();
		} catch (Exception expected) {
			return;
		}
		fail("expected a parse error");
	}
}
