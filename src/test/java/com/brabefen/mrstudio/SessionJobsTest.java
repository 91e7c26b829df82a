/*
 * Checks what the app does when the backend answers that a login has expired, after a real phone
 * login through the login screen. Before each test the backend is started, static process state is
 * cleared with AccountJobsTest.newProcess and the app is logged out. After each test the backend
 * is stopped. The single test sends one money request with the dropped token, then waits until the
 * current user is gone. It checks that neither result callback ran, that the session and the saved
 * login were cleared except for the account, and that a second logout still leaves everything
 * empty.
 */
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
import com.brabefen.mrstudio.activity.AccountJobsTest;
import com.brabefen.mrstudio.activity.AppDriver;
import com.brabefen.mrstudio.api.UserMoneyLoader;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Login;
import com.brabefen.mrstudio.model.User;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login-expired answer, after a login through the login screen (AccountJobsTest), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

	private BackendStandIn backend;
	private Context context;

	@Before
	public void startBackend() throws Exception {
		backend = AppDriver.startBackend();
		AccountJobsTest.newProcess();
		BaseApplication.getInstance().logout();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopBackend() {
		AppDriver.stopBackend(backend);
	}

	/** Runs the main looper until the condition holds; the requests answer from other threads. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each round, and each round idles the main looper and
		// then sleeps 10 ms, so there are at most 1000 rounds of roughly 10 ms each, about ten
		// seconds, before the assertion fails.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			// Answers that arrive on other threads only take effect once the tasks they post to
			// the main looper are run here.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no answer in time", done.getAsBoolean());
	}

	@Test
	public void loginExpiredAnswerLogsOut_twiceIsSafe() throws Exception {
		AccountJobsTest.loggedIn("13900000002", "host123");
		assertNotNull(User.getCurrent());
		// Makes the backend refuse the token the login just received, so the next request gets the
		// login-expired answer.
		backend.expireSessions();

		// An AtomicReference lets the anonymous loader's callbacks set a flag that the test body
		// reads afterwards.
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
		// Waits on the cleared user rather than on a callback, because the test expects neither
		// callback to run.
		idleUntil(() -> User.getCurrent() == null);

		assertFalse("an expired answer reaches no result callback", answered.get());
		assertNull(UserSession.getInstance().getToken());
		assertNull(UserSession.getInstance().getUserId());
		assertFalse(Login.load(context).isValid());
		// The saved login is no longer valid but still holds the account number.
		assertEquals("13900000002", Login.load(context).getAccount());

		// A second logout, after the one the expired answer caused, must leave the user and token
		// empty.
		BaseApplication.getInstance().logout();
		assertNull(User.getCurrent());
		assertNull(UserSession.getInstance().getToken());
	}
}
