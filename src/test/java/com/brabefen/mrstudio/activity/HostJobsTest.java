/*
 * Tests the host screens with the user 小明 signed in or signed out, against the backend that
 * AppDriver starts. Most tests open the Focus tab, click a host's row to reach HostHomeActivity,
 * and check what the page shows and which activity each control starts, reading started intents
 * from the application's queue. Follow and unfollow are checked on the button, in the fan count,
 * in the fans list and in the Focus tab after a refresh. Static state from earlier tests is reset
 * before each test, and screens and the backend are ended after it.
 */
package com.brabefen.mrstudio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.brabefen.ahstudio.R;
import com.brabefen.backend.BackendStandIn;
import com.brabefen.mrstudio.activity2.HomeFragment;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.model.Login;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.User;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The host jobs: host home page, follows, host info, fans, the Focus tab and the rankings, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {

	private BackendStandIn backend;

	@Before
	public void start() throws Exception {
		backend = AppDriver.startBackend();
		// Static state survives between tests in one run, so the running flag and any signed-in
		// user from an earlier test are cleared first.
		MainActivity.isRunning = false;
		BaseApplication.getInstance().logout();
	}

	@After
	public void stop() {
		AppDriver.stopBackend(backend);
	}

	/** Starts the app with 小明's saved login and waits until it is signed in. */
	private static MainActivity logInAndStart() throws Exception {
		// Saves the phone login for account 13800000001, the account the checks below treat as 小明,
		// so the launch restores it.
		Login login = new Login();
		login.setType(Login.TYPE_PHONE);
		login.setAccount("13800000001");
		login.setPassword("123456");
		login.save(RuntimeEnvironment.getApplication());
		MainActivity main = AppDriver.launchUntil(MainActivity.class);
		// waitUntil fails the test if the sign-in has not finished within its 1000 idles.
		waitUntil(() -> User.getCurrent() != null);
		return main;
	}

	/**
	 * Polls up to 1000 times, with each poll idling 10 ms of looper clock and sleeping 10 ms. It
	 * then checks the condition once more, so a timeout fails with "not in time".
	 */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			AppDriver.idle();
		}
		assertTrue("not in time", done.getAsBoolean());
	}

	private static List<String> texts(Activity activity) {
		return AppDriver.visibleTexts(activity.getWindow().getDecorView());
	}

	/** Clicks the row whose item prints with the text (a Host's or Program's toString names it). */
	private static void clickRow(ListView list, String text) {
		// Scans the adapter's items by position. A Host matches on its nickname and a Program on
		// its programme name; any other item type gives null and never matches.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			String name = item instanceof Host ? ((Host) item).getNickname() : item instanceof Program ? ((Program) item).getProgramName() : null;
			if (text.equals(name)) {
				// performItemClick needs the row's view, and ListView children are counted from
				// the first visible position. For example, item 3 with position 1 first visible is
				// child 2. The position also serves as the id argument.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Drags the list down from its top and lets go, as a user pulls to refresh. */
	private static void pullDown(View list) throws InterruptedException {
		// All events share the down time t and carry event times 10 ms apart, so the list sees one
		// continuous drag.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 20; i++) {
			// Twenty moves of 40 px each take the finger from y 10 to y 810 over 200 ms. The up
			// event at t + 220 lands on that last point.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 810, 0));
		// One idle runs what the release posted to the main looper; callers then wait for the
		// refreshed content.
		AppDriver.idle();
	}

	/** From the Focus tab, opens the home page of the host named. */
	private static HostHomeActivity openHostHome(MainActivity main, String nickname) throws Exception {
		// The Focus list fills from a backend reply, so the host is waited for before its row is
		// clicked.
		main.findViewById(R.id.rl_focus).performClick();
		assertTrue(AppDriver.waitForText(main, nickname));
		clickRow((ListView) main.findViewById(R.id.lv_focus), nickname);
		// startNext builds the activity that the row click requested; the cast fails the test if
		// anything other than HostHomeActivity was started.
		HostHomeActivity home = (HostHomeActivity) AppDriver.startNext();
		assertTrue(AppDriver.waitForText(home, nickname));
		return home;
	}

	private static Intent nextStarted() {
		// Takes the next started intent off the application's queue without creating its activity,
		// so a test can check where a click leads while staying on the current screen.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void hostHomePageFromTheFocusTab() throws Exception {
		MainActivity main = logInAndStart();
		main.findViewById(R.id.rl_focus).performClick();
		assertTrue(AppDriver.waitForText(main, "主播阿花"));
		// The row must carry 开播中 besides the host's name.
		assertTrue("a live host is marked", texts(main).contains("开播中"));

		HostHomeActivity home = openHostHome(main, "主播阿花");
		// The guide line, a programme title and the counts 9 and 12 all come from the backend. 12
		// is the fan count that the follow test moves to 11 and back.
		assertTrue(AppDriver.waitForText(home, "预告：阿花的周末演唱会 2036-06-06 20:00:00"));
		assertTrue(AppDriver.waitForText(home, "外滩美食探店"));
		assertTrue(texts(home).containsAll(java.util.Arrays.asList("9", "12", "直播中", "阿花的直播间", "点播", "吉他入门第一课")));

		ListView programs = (ListView) home.findViewById(R.id.lv_programs);
		clickRow(programs, "吉他入门第一课");
		// The recorded programme's row opens ProgramDetailActivity with the programme's id, 503,
		// as a string extra.
		Intent vod = nextStarted();
		assertEquals(ProgramDetailActivity.class.getName(), vod.getComponent().getClassName());
		assertEquals("503", vod.getStringExtra("programId"));
		// The live row starts HostLiveActivity and leaves the shared LiveRoomState host id at this
		// host's 20001.
		clickRow(programs, "阿花的直播间");
		assertEquals(HostLiveActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("20001", LiveRoomState.getHostId());

		// The guide-list button passes the whole Host as a serializable extra, and the id read
		// back must be this page's host.
		home.findViewById(R.id.iv_program_list).performClick();
		Intent guides = nextStarted();
		assertEquals(ProgramGuidesActivity.class.getName(), guides.getComponent().getClassName());
		assertEquals("20001", ((Host) guides.getSerializableExtra("host")).getId());

		// Host info from the home page: the host the server sent.
		home.findViewById(R.id.iv_header).performClick();
		HostInfoActivity info = (HostInfoActivity) AppDriver.startNext();
		assertTrue(texts(info).containsAll(java.util.Arrays.asList("主播阿花", "女", "杭州·西湖", "9")));
	}

	@Test
	public void followAndUnfollowOnTheHostHomePage() throws Exception {
		MainActivity main = logInAndStart();
		HostHomeActivity home = openHostHome(main, "主播阿花");
		RadioButton focus = (RadioButton) home.findViewById(R.id.rb_focus);
		// The page gets the follow state from the backend, so the test waits for the button to
		// turn checked before clicking it.
		waitUntil(focus::isChecked);
		assertTrue(AppDriver.waitForText(home, "12"));

		// One click on the checked button unfollows: the fan count drops from 12 to 11 and the
		// button clears.
		focus.performClick();
		assertTrue(AppDriver.waitForText(home, "11"));
		assertFalse(focus.isChecked());
		home.findViewById(R.id.ll_fans_list).performClick();
		// The fans screen is built from the click's intent, and after the unfollow its list must
		// no longer hold 小明.
		Activity fans = AppDriver.startNext();
		assertTrue(AppDriver.waitForText(fans, "小红"));
		assertFalse(texts(fans).contains("小明"));
		fans.finish();

		// The second click follows again, restoring the count of 12 and the checked state.
		focus.performClick();
		assertTrue(AppDriver.waitForText(home, "12"));
		assertTrue(focus.isChecked());
		home.findViewById(R.id.ll_fans_list).performClick();
		fans = AppDriver.startNext();
		assertTrue(AppDriver.waitForText(fans, "小明"));
		List<String> shown = texts(fans);
		assertTrue("most points first", shown.indexOf("小红") < shown.indexOf("小明"));
		fans.finish();
		home.finish();

		// The Focus tab, pulled to refresh, still lists the host after the follow ...
		View list = main.findViewById(R.id.lv_focus);
		// The list view kept from before is pulled again after both fans screens and the home page
		// were finished.
		pullDown(list);
		assertTrue(AppDriver.waitForText(main, "主播阿花"));
		// ... and no longer after an unfollow on the host page.
		home = openHostHome(main, "主播阿花");
		focus = (RadioButton) home.findViewById(R.id.rb_focus);
		waitUntil(focus::isChecked);
		assertTrue(AppDriver.waitForText(home, "12"));
		focus.performClick();
		assertTrue(AppDriver.waitForText(home, "11"));
		home.finish();
		// Clearing earlier toasts means the wait below can only be met by a toast raised after
		// this refresh.
		ShadowToast.reset();
		pullDown(list);
		// The test expects this toast once the only followed host is gone.
		waitUntil(() -> "您的关注目前是空白，您可能开了个假账号".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(texts(main).contains("主播阿花"));
	}

	@Test
	public void focusTabUnfollowRemovesTheHost() throws Exception {
		MainActivity main = logInAndStart();
		main.findViewById(R.id.rl_focus).performClick();
		assertTrue(AppDriver.waitForText(main, "主播阿花"));
		ListView list = (ListView) main.findViewById(R.id.lv_focus);
		// Takes the row for adapter position 1, turned into a child index as in clickRow; that
		// row's iv_focus button unfollows from the list itself.
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		row.findViewById(R.id.iv_focus).performClick();
		waitUntil(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// One more idle after the toast lets the list redraw without the removed host before its
		// texts are read.
		AppDriver.idle();
		assertFalse(texts(main).contains("主播阿花"));
	}

	@Test
	public void hostInfoFromTheHomePageBridge() throws Exception {
		MainActivity main = AppDriver.launchUntil(MainActivity.class);
		// The home page's WebView registers a JavaScript interface under the name MR. The test
		// takes that object from the shadow and calls it directly, as the page's script would.
		WebView web = (WebView) main.findViewById(R.id.wv);
		HomeFragment.JsInterface bridge = (HomeFragment.JsInterface) shadowOf(web).getJavascriptInterface("MR");
		// With these arguments the info screen is expected to show the name, 男, the location and
		// the count 5.
		bridge.jumpHostInfoActivity("http://img.example:8080/host/20002.png", "老王说美食", 1, 5, "上海·徐汇", "20002");
		HostInfoActivity info = (HostInfoActivity) AppDriver.startNext();
		assertTrue(texts(info).containsAll(java.util.Arrays.asList("老王说美食", "男", "上海·徐汇", "5")));
	}

	@Test
	public void rankingPageBridgeTellsWhoIsSignedIn() throws Exception {
		MainActivity main = logInAndStart();
		main.findViewById(R.id.rl_my).performClick();
		assertTrue(AppDriver.waitForText(main, "小明"));
		main.findViewById(R.id.rl_rank).performClick();
		RankActivity rank = (RankActivity) AppDriver.startNext();
		// The rankings page registers its own bridge under the same name MR.
		RankActivity.JsBridge js = (RankActivity.JsBridge) shadowOf((WebView) rank.findViewById(R.id.wv)).getJavascriptInterface("MR");
		// getUserInfo returns a JSON string. It must carry the signed-in user's id, the session's
		// current token and a device type of 2.
		JSONObject user = new JSONObject(js.getUserInfo());
		assertEquals("10001", user.getString("userId"));
		assertEquals(UserSession.getInstance().getToken(), user.getString("token"));
		assertEquals("2", user.getString("deviceType"));
		// Clearing the toasts first means the count below reflects only toastMessage, which must
		// show none.
		ShadowToast.reset();
		js.toastMessage();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void anUnknownHostsPageTellsOfTheFailureAndAsksOnce() throws Exception {
		// Per the test's name, 29999 is a host the backend does not hold. The page is built
		// straight from an intent rather than through the Focus tab.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostHomeActivity.class).putExtra("hostId", "29999");
		Robolectric.buildActivity(HostHomeActivity.class, intent).setup();
		waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		// Fifty more idles, at least half a second of real time plus 500 ms of looper clock, give
		// any repeat request time to arrive before the backend's count of queryHost requests is
		// read.
		for (int i = 0; i < 50; i++) {
			AppDriver.idle();
		}
		assertEquals(1, backend.requests("/host/queryHost"));
	}

	@Test
	public void notFollowedHost_emptyGuideAndFans_loggedOut() throws Exception {
		// Signed in, a host the user does not follow: the button is off and a follow counts.
		logInAndStart();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostHomeActivity.class).putExtra("hostId", "20002");
		// The page for host 20002 is built straight from an intent while 小明 is signed in.
		HostHomeActivity home = Robolectric.buildActivity(HostHomeActivity.class, intent).setup().get();
		assertTrue(AppDriver.waitForText(home, "老王说美食"));
		assertTrue(AppDriver.waitForText(home, "暂无预告"));
		assertTrue(AppDriver.waitForText(home, "0"));
		RadioButton focus = (RadioButton) home.findViewById(R.id.rb_focus);
		assertFalse(focus.isChecked());

		// A host with no fans: the one page comes back empty and the list stays empty.
		home.findViewById(R.id.ll_fans_list).performClick();
		Activity fans = AppDriver.startNext();
		waitUntil(() -> "暂无粉丝".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) fans.findViewById(R.id.lv_fans)).getCount());

		focus.performClick();
		// The follow raises the count from 0 to 1 and checks the button.
		assertTrue(AppDriver.waitForText(home, "1"));
		assertTrue(focus.isChecked());
		home.finish();

		// Logged out: the follow button sends the user to the login screen and changes nothing.
		BaseApplication.getInstance().logout();
		// A new page from the same intent, built after logout, must still load the count of 1 from
		// the backend.
		home = Robolectric.buildActivity(HostHomeActivity.class, intent).setup().get();
		assertTrue(AppDriver.waitForText(home, "1"));
		focus = (RadioButton) home.findViewById(R.id.rb_focus);
		focus.performClick();
		// The login screen is only requested, not built, so the test stays on the home page and
		// can still check that the button is unchecked.
		Intent next = nextStarted();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(focus.isChecked());
	}
}
