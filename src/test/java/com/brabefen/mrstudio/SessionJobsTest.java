package com.brabefen.mrstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.brabefen.backend.BackendStandIn;
import com.brabefen.mrstudio.api.LoginRequest;
import com.brabefen.mrstudio.api.UserMoneyLoader;
import com.brabefen.mrstudio.api.UserQueryRequest;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Login;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.AppJsonRequest;
import com.brabefen.mrstudio.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in and the login-expired answer, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

	private BackendStandIn backend;
	private Context context;

	@Before
	public void startBackend() throws Exception {
		backend = new BackendStandIn().start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopBackend() {
		backend.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the main looper until the condition holds; the requests answer from other threads. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no answer in time", done.getAsBoolean());
	}

	/** Signs in as LoginActivity does: login, then profile, then wallet. Returns the error message on failure. */
	private String logIn(String account, String password) throws Exception {
		final Login login = new Login();
		login.setType(Login.TYPE_PHONE);
		login.setAccount(account);
		login.setPassword(password);
		final AtomicReference<JSONObject> loginData = new AtomicReference<JSONObject>();
		final AtomicReference<String> error = new AtomicReference<String>();
		new LoginRequest(context) {
			@Override
			protected void onLoginSuccess(JSONObject data, String message) {
				loginData.set(data);
			}

			@Override
			protected void onError(int code, String message) {
				error.set(code + " " + message);
			}
		}.login(login);
		idleUntil(() -> loginData.get() != null || error.get() != null);
		if (error.get() != null) {
			return error.get();
		}

		final User user = new User();
		user.loadLogin(loginData.get());
		login.save(context);
		UserSession.getInstance().setUserToken(user.getUserToken());
		UserSession.getInstance().setUserId(user.getUserId());

		final AtomicReference<JSONObject> profile = new AtomicReference<JSONObject>();
		new UserQueryRequest(context) {
			@Override
			protected void onUserInfo(JSONObject data, String message) {
				profile.set(data);
			}
		}.queryUser(user.getUserId());
		idleUntil(() -> profile.get() != null);
		user.loadProfile(profile.get());

		final AtomicReference<JSONObject> wallet = new AtomicReference<JSONObject>();
		new UserMoneyLoader(context) {
			@Override
			protected void onSuccess(JSONObject data, String message) {
				wallet.set(data);
			}
		}.fetchUserMoney(user.getUserToken());
		idleUntil(() -> wallet.get() != null);
		user.loadWallet(wallet.get());
		user.makeCurrent();

		// The live SDK identity, as LoginActivity.requestSig reads it.
		final AtomicReference<JSONObject> sig = new AtomicReference<JSONObject>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", user.getUserId());
		NetworkUtils.addToQueue(new AppJsonRequest("http://live.example:8989/user/generateSig", sig::set, null, params), "sig");
		idleUntil(() -> sig.get() != null);
		assertEquals(0, Integer.parseInt(sig.get().getString("code")));
		UserSession.getInstance().setUserId(sig.get().getJSONObject("data").getString("userId"));
		UserSession.getInstance().setSig(sig.get().getJSONObject("data").getString("sig"));
		return null;
	}

	@Test
	public void logInFillsUserSessionAndSavedLogin_wrongPasswordIsRefused() throws Exception {
		assertEquals("1 账号或密码错误", logIn("13800000001", "wrong"));
		assertNull(User.getCurrent());

		assertNull(logIn("13800000001", "123456"));
		User user = User.getCurrent();
		assertEquals("10001", user.getUserId());
		assertEquals("小明", user.getNickName());
		assertEquals("xiaoming@example.com", user.getEmail());
		assertEquals(1, user.getRole());
		assertEquals("88.50", user.getBean());
		assertEquals(120, user.getPoint());
		assertNotNull(user.getUserToken());
		assertEquals(user.getUserToken(), UserSession.getInstance().getToken());
		assertEquals("10001", UserSession.getInstance().getUserId());
		assertEquals(64, UserSession.getInstance().getSig().length());

		Login saved = Login.load(context);
		assertEquals("13800000001", saved.getAccount());
		assertEquals("123456", saved.getPassword());
		assertTrue(saved.isValid());
	}

	@Test
	public void loginExpiredAnswerLogsOut_twiceIsSafe() throws Exception {
		assertNull(logIn("13900000002", "host123"));
		assertNotNull(User.getCurrent());
		backend.expireSessions();

		final AtomicReference<Boolean> answered = new AtomicReference<Boolean>(false);
		new UserMoneyLoader(context) {
			@Override
			protected void onSuccess(JSONObject data, String message) {
				answered.set(true);
			}

			@Override
			protected void onError(int code, String message) {
				answered.set(true);
			}
		}.fetchUserMoney(UserSession.getInstance().getToken());
		idleUntil(() -> User.getCurrent() == null);

		assertFalse("an expired answer reaches no result callback", answered.get());
		assertNull(UserSession.getInstance().getToken());
		assertNull(UserSession.getInstance().getUserId());
		assertFalse(Login.load(context).isValid());
		assertEquals("13900000002", Login.load(context).getAccount());

		BaseApplication.getInstance().logout();
		assertNull(User.getCurrent());
		assertNull(UserSession.getInstance().getToken());
	}
}
