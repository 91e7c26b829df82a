/*
 * Tests the app's start against the backend that AppDriver starts. It checks that the guide
 * screens lead to MainActivity with no login, that a saved phone login is restored and shown on
 * the my tab, that the tabs fill from the backend, and that every layout inflates. Before each
 * test the backend starts and the user is logged out; after it, the backend stops and AppDriver
 * destroys any screens left.
 */
package com.brabefen.mrstudio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.brabefen.ahstudio.R;
import com.brabefen.backend.BackendStandIn;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Login;
import com.brabefen.mrstudio.model.User;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start and its main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private BackendStandIn backend;

	@Before
	public void start() throws Exception {
		backend = AppDriver.startBackend();
		// Static state outlives an app start here; a fresh process would have none of it.
		MainActivity.isRunning = false;
		BaseApplication.getInstance().logout();
	}

	@After
	public void stop() {
		// Destroys the screens the test left, then stops the backend and clears the proxy
		// properties, so no screen's timers run into the next test.
		AppDriver.stopBackend(backend);
	}

	/**
	 * Stores a phone login in the app's storage before launch, so the start finds a saved login to
	 * restore.
	 */
	private static void saveLogin(String account, String password) {
		Login login = new Login();
		login.setType(Login.TYPE_PHONE);
		login.setAccount(account);
		login.setPassword(password);
		login.save(RuntimeEnvironment.getApplication());
	}

	@Test
	public void startsThroughTheGuidesToTheMainScreenWithoutALogin() throws Exception {
		// With no saved login the launcher leads to GuideActivity first, and following on from the
		// guide must reach MainActivity.
		GuideActivity guide = AppDriver.launchUntil(GuideActivity.class);
		MainActivity main = AppDriver.launchUntil(MainActivity.class, guide);
		assertTrue(AppDriver.visibleTexts(main.getWindow().getDecorView()).containsAll(
				java.util.Arrays.asList("首页", "活动", "历史", "关注", "我的")));
		// Reaching the main screen through the guides must not sign anyone in.
		assertNull(User.getCurrent());
	}

	@Test
	public void savedLoginIsRestoredAndTheMyTabShowsTheUser() throws Exception {
		saveLogin("13800000001", "123456");
		MainActivity main = AppDriver.launchUntil(MainActivity.class);
		// Waits up to 1000 idles, about ten seconds, for the restored sign-in, but asserts nothing
		// here; a missing user shows up below as the name never appearing.
		for (int i = 0; i < 1000 && User.getCurrent() == null; i++) {
			AppDriver.idle();
		}
		main.findViewById(R.id.rl_my).performClick();
		// The my tab fills from the signed-in user's data, so both the name and the balance text
		// are waited for rather than read at once.
		assertTrue(AppDriver.waitForText(main, "小明"));
		assertTrue(AppDriver.waitForText(main, "88.5"));
	}

	@Test
	public void tabsShowWhatTheBackendHolds() throws Exception {
		MainActivity main = AppDriver.launchUntil(MainActivity.class);
		// The home title is the city of this machine's address, as the stand-in's IP lookup has it.
		assertTrue(AppDriver.waitForText(main, "杭州"));
		// Each tab loads its content from the backend after the click, so every check waits for
		// text instead of reading the tree straight away.
		main.findViewById(R.id.rl_activity).performClick();
		assertTrue(AppDriver.waitForText(main, "五一唱歌大赛"));

		// The focus tab needs a user: without one it opens the login screen and stays put.
		main.findViewById(R.id.rl_focus).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The first MainActivity is finished and the app launched again with a saved login, which
		// gives a signed-in start within the same test.
		main.finish();
		saveLogin("13800000001", "123456");
		main = AppDriver.launchUntil(MainActivity.class);
		for (int i = 0; i < 1000 && User.getCurrent() == null; i++) {
			AppDriver.idle();
		}
		main.findViewById(R.id.rl_focus).performClick();
		assertTrue(AppDriver.waitForText(main, "主播阿花"));
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Each public static field of the generated R.layout class holds a layout id. Inflating
		// each into a fresh FrameLayout parent fails the test at the first layout that throws.
		for (Field field : R.layout.class.getFields()) {
			inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
		}
	}
}
