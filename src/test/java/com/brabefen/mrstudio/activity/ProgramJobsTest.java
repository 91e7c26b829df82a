/*
 * Drives the app's programme features end to end under Robolectric, with every request answered by
 * a BackendStandIn that each test starts fresh and stops afterwards. Each test launches the main
 * screen through main(), optionally with a saved login, and reaches the other screens through the
 * home page's JavaScript bridge, clicks or started intents. It then checks the screens and reads
 * the backend's private state through reflection in state(). The main looper is advanced by the
 * helpers play(), until() and resultWhenFinished(), so the asynchronous replies arrive in step
 * with the assertions that wait for them.
 */
package com.brabefen.mrstudio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brabefen.ahstudio.R;
import com.brabefen.backend.BackendStandIn;
import com.brabefen.mrstudio.activity2.HomeFragment;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Login;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.widget.SearchKeyGroup;
import com.brabefen.mrstudio.widget.txcloud.ControlView;
import com.brabefen.mrstudio.widget.txcloud.VideoLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The programme jobs, from the app's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProgramJobsTest {

	/**
	 * Recreated in start() before every test, so each test sees the backend's initial counts,
	 * balance and history.
	 */
	private BackendStandIn backend;
	/**
	 * Set only by open(), so pageController.configurationChange() acts on the page opened last.
	 */
	private ActivityController<ProgramDetailActivity> pageController;

	@Before
	public void start() throws Exception {
		// Static fields and the application's login survive from one test to the next in the same
		// JVM, so they are reset here before the app is launched.
		backend = AppDriver.startBackend();
		MainActivity.isRunning = false;
		BaseApplication.getInstance().logout();
	}

	@After
	public void stop() {
		AppDriver.stopBackend(backend);
	}

	// ---- helpers ----

	/** The main screen, with the saved login of the viewer restored when login is true. */
	private static MainActivity main(boolean login) throws Exception {
		// The login is saved before launch because the app reads the saved login while starting
		// up.
		if (login) {
			Login saved = new Login();
			saved.setType(Login.TYPE_PHONE);
			saved.setAccount("13800000001");
			saved.setPassword("123456");
			saved.save(RuntimeEnvironment.getApplication());
		}
		MainActivity main = AppDriver.launchUntil(MainActivity.class);
		// With login false the condition fails at once and no idling is done; otherwise it idles
		// up to 1000 times until the sign-in has produced a current User.
		for (int i = 0; i < 1000 && login && User.getCurrent() == null; i++) {
			AppDriver.idle();
		}
		return main;
	}

	/** The home page's JavaScript bridge, as the page calls it. */
	private static HomeFragment.JsInterface bridge(Activity main) {
		WebView web = (WebView) main.findViewById(R.id.wv);
		// The bridge object is the one the WebView registered under the name "MR", so calling its
		// methods acts just as the page's script would.
		return (HomeFragment.JsInterface) shadowOf(web).getJavascriptInterface("MR");
	}

	/** Opens the programme from the home page and goes on over the mobile network warning. */
	private ProgramDetailActivity open(Activity main, String programId) throws Exception {
		bridge(main).jumpProgramDetailActivity(programId);
		// getNextStartedActivity consumes the intent the bridge call started, and setup() runs the
		// page through create, start and resume.
		pageController = Robolectric.buildActivity(ProgramDetailActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		ProgramDetailActivity page = pageController.get();
		// The confirming dialog must already be showing once setup() returns; if no dialog was
		// shown, getLatestDialog() yields null and this line throws.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		return page;
	}

	/** Lets the main looper's clock run the seconds, answering the app's requests meanwhile. */
	private static void play(int seconds) throws InterruptedException {
		// Each step advances the looper clock by 100 ms, so play(6) runs 60 steps, six seconds of
		// app time. The 2 ms real sleep gives the backend's thread a moment to answer between
		// steps.
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(2);
		}
	}

	/** Idles until the condition holds, at most about ten seconds. */
	private static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 idles; the assertion after the loop makes a timeout fail the test instead of
		// letting it run on.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			AppDriver.idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static List<String> texts(View view) {
		return AppDriver.visibleTexts(view);
	}

	private static ControlView controls(Activity page) {
		return (ControlView) page.findViewById(R.id.cv_control);
	}

	/** The control bar's play/pause button (first) or full-screen button (second). */
	private static ImageView button(Activity page, int index) {
		ViewGroup bar = controls(page);
		int found = 0;
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Only ImageView children are counted, and found is bumped on each match, so index 0
			// is the first ImageView in child order and index 1 the second.
			if (bar.getChildAt(i) instanceof ImageView && found++ == index) {
				return (ImageView) bar.getChildAt(i);
			}
		}
		throw new AssertionError("no button " + index);
	}

	/** Taps the middle of the player, which shows or hides its bars. */
	private static void tapVideo(Activity page) {
		View video = page.findViewById(R.id.vl_video);
		long now = SystemClock.uptimeMillis();
		// The touch goes to the view's centre; the down and up events are 50 ms apart, which makes
		// a single tap.
		float x = video.getWidth() / 2f;
		float y = video.getHeight() / 2f;
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns an empty string when no dialog exists or the latest one is hidden, so a
		// contains() check inside until() simply keeps waiting.
		return dialog != null && dialog.isShowing() ? String.join(" ", texts(dialog.getWindow().getDecorView())) : "";
	}

	/** A member of the backend stand-in's state, as the test reads it. */
	@SuppressWarnings("unchecked")
	private <T> T state(String name) throws Exception {
		// Reads a private field by name. The unchecked cast means a wrong type argument surfaces
		// only where the caller uses the value.
		java.lang.reflect.Field field = BackendStandIn.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(backend);
	}

	private JsonObject program(String programId) throws Exception {
		for (JsonObject program : this.<List<JsonObject>>state("programs")) {
			if (program.get("programId").getAsString().equals(programId)) {
				return program;
			}
		}
		throw new AssertionError(programId);
	}

	/** The position the stand-in's history keeps for the programme's last opening. */
	private int leftAt(String programId) throws Exception {
		JsonArray history = this.<JsonObject>state("data").getAsJsonArray("history");
		// Walks from the end so that the latest entry for the programme wins when it was opened
		// more than once.
		for (int i = history.size() - 1; i >= 0; i--) {
			JsonObject entry = history.get(i).getAsJsonObject();
			if (entry.get("programId").getAsString().equals(programId)) {
				// -1 means an entry exists without a stored time; -2 below means no entry at all.
				// Both are below any valid position, so conditions such as >= 1 stay false.
				return entry.has("time") ? entry.get("time").getAsInt() : -1;
			}
		}
		return -2;
	}

	/** The time shown on the control bar, which a tap on the video brings up. */
	private static String position(Activity page) {
		showControls(page);
		// The first visible text of the control bar is the current position; the second, used
		// elsewhere, is the total length.
		return texts(controls(page)).get(0);
	}

	private static void showControls(Activity page) {
		// Tapping when the bar is already visible would hide it, so the tap is made only while it
		// is hidden.
		if (!controls(page).isControlVisible()) {
			tapVideo(page);
		}
	}

	/** Touches the seek bar at the share (0 to 1) of its track. */
	private static void seek(Activity page, float share) {
		// The fourth child of the control bar holds the seek bar as its first child.
		View bar = ((ViewGroup) controls(page).getChildAt(3)).getChildAt(0);
		float density = page.getResources().getDisplayMetrics().density;
		// The track is taken as the view's width minus 8 dp at each end. With density 1, a width
		// of 216 and share 0.5, x = 8 + 200 × 0.5 = 108.
		float x = 8 * density + (bar.getWidth() - 16 * density) * share;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
	}

	// ---- job 1: programme page and player ----

	@Test
	public void aVodProgrammePlaysWithWorkingControlsAndReportsWhereItWasLeft() throws Exception {
		MainActivity main = main(true);
		// The play count is read before opening, so the assertion below can check that exactly one
		// play was counted.
		int plays = program("502").get("playCount").getAsInt();
		ProgramDetailActivity page = open(main, "502");
		assertTrue(AppDriver.waitForText(page, "西湖夜游回放"));
		// An advert must be showing first. The six seconds of play that follow let it end before
		// the main video starts.
		until(() -> VideoLayout.isAdShowing());
		play(6);
		until(() -> !VideoLayout.isAdShowing());
		// The play is counted only after the advert, so the count is checked once the advert is
		// gone.
		assertEquals(plays + 1, program("502").get("playCount").getAsInt());
		play(3);
		showControls(page);
		// The total length of 120:00 sets the scale for the seek below, where half of it lands at
		// 60:00.
		assertEquals("120:00", texts(controls(page)).get(1));
		// The positions are compared as strings, which orders them correctly only while both have
		// the same width, such as the two-digit minutes here.
		assertTrue(position(page).compareTo("00:02") >= 0);

		// pause holds the position, play goes on
		button(page, 0).performClick();
		String paused = position(page);
		play(3);
		assertEquals(paused, position(page));
		button(page, 0).performClick();
		play(2);
		assertTrue(position(page).compareTo(paused) > 0);

		// seek to the middle
		showControls(page);
		seek(page, 0.5f);
		play(2);
		// Half of 120:00 is 60:00, and two more seconds of play keep the position within 60:00 to
		// 60:09.
		assertTrue(position(page), position(page).startsWith("60:0"));

		// full screen, then back to the small player, then leave (back ends in finish() on the app's target Android)
		showControls(page);
		// The second button asks for landscape; the qualifier change and configurationChange()
		// then make the page see the rotation it requested.
		button(page, 1).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		pageController.configurationChange();
		// Finishing in full screen only returns to the small player, so the page is not finishing
		// and asks for portrait again.
		page.finish();
		assertTrue(!page.isFinishing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, page.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		pageController.configurationChange();
		// The second finish, now in portrait, really closes the page.
		page.finish();
		assertTrue(page.isFinishing());
		// A position at 60 minutes is 3600 seconds, so the history must keep at least that as the
		// place where playback stopped.
		until(() -> leftAt502() >= 3600);
	}

	private int leftAt502() {
		try {
			return leftAt("502");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void withoutAnAdvertTheProgrammePlaysDirectlyAndARelatedOneReportsTheFirst() throws Exception {
		MainActivity main = main(true);
		// Programme 504 has no advert, so the player starts at once and three seconds of play
		// already move the position past 00:01.
		ProgramDetailActivity page = open(main, "504");
		assertTrue(AppDriver.waitForText(page, "外滩美食探店"));
		// related programmes of the class
		assertTrue(AppDriver.waitForText(page, "私房红烧肉"));
		play(3);
		assertTrue(!VideoLayout.isAdShowing());
		showControls(page);
		assertEquals("60:00", texts(controls(page)).get(1));
		assertTrue(position(page).compareTo("00:01") >= 0);

		// a related programme: the first is reported where it was left, the second opens
		android.widget.ListView related = (android.widget.ListView) page.findViewById(R.id.lv_programs);
		// Positions run over the adapter while performItemClick takes the child at the same index;
		// this lines up only while the list shows its items from the top.
		for (int i = 0; i < related.getAdapter().getCount(); i++) {
			Object item = related.getAdapter().getItem(i);
			if (item instanceof com.brabefen.mrstudio.model.Program
					&& "505".equals(((com.brabefen.mrstudio.model.Program) item).getProgramId())) {
				// Opening another programme from the list is what sends the report for 504,
				// checked by the wait below.
				related.performItemClick(related.getChildAt(i), i, i);
			}
		}
		until(() -> {
			try {
				return leftAt("504") >= 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void aLiveProgrammeGoesToTheLiveRoom() throws Exception {
		MainActivity main = main(true);
		// A live programme opens a detail screen that goes straight on to the live room, so no
		// page controller is kept here.
		bridge(main).jumpProgramDetailActivity("501");
		AppDriver.startNext();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		until(() -> {
			// peekNextStartedActivity does not consume the intent, so polling it repeatedly inside
			// until() is harmless.
			android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(HostLiveActivity.class.getName());
		});
	}

	private static int icon(Activity page, int id) {
		// Compares icons by the resource id the drawable was created from, which tells the checked
		// state from the normal one.
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int fans(String hostId) throws Exception {
		// The backend keeps the fan count as a string, so it is parsed here.
		return Integer.parseInt(this.<java.util.Map<String, JsonObject>>state("hosts").get(hostId).get("fansCount").getAsString());
	}

	// ---- job 2: follow the host (follow vs unfollow) ----

	@Test
	public void theFollowIconAndCountFollowTheHost() throws Exception {
		MainActivity main = main(true);
		ProgramDetailActivity page = open(main, "504");
		// The count of 12 and the checked icon show that the viewer already follows host 20001
		// when the test starts.
		assertTrue(AppDriver.waitForText(page, "12"));
		until(() -> icon(page, R.id.iv_focus) == R.drawable.ic_focus_checked2);
		page.findViewById(R.id.ll_focus).performClick();
		until(() -> icon(page, R.id.iv_focus) == R.drawable.ic_focus_normal2);
		// Unfollowing lowers the backend's count from 12 to 11, and following again on a new page
		// brings it back to 12.
		assertEquals(11, fans("20001"));
		page.finish();

		ProgramDetailActivity again = open(main, "504");
		assertTrue(AppDriver.waitForText(again, "11"));
		again.findViewById(R.id.ll_focus).performClick();
		until(() -> icon(again, R.id.iv_focus) == R.drawable.ic_focus_checked2);
		assertEquals(12, fans("20001"));
	}

	// ---- job 3 and 10: favourite, then the favourites list ----

	private FavoriteActivity favorites(MainActivity main) throws Exception {
		// The favourite entry sits on the my tab, which is shown and idled before the entry is
		// clicked.
		main.findViewById(R.id.rl_my).performClick();
		AppDriver.idle();
		main.findViewById(R.id.rl_favorite).performClick();
		return (FavoriteActivity) AppDriver.startNext();
	}

	@Test
	public void aFavouriteShowsOnTheFavouritesList() throws Exception {
		MainActivity main = main(true);
		ProgramDetailActivity page = open(main, "504");
		assertTrue(AppDriver.waitForText(page, "外滩美食探店"));
		// The icon must first show the normal state, so the click below is known to add the
		// favourite rather than remove it.
		until(() -> icon(page, R.id.iv_favorite) == R.drawable.ic_favorite_normal);
		page.findViewById(R.id.ll_favorite).performClick();
		until(() -> icon(page, R.id.iv_favorite) == R.drawable.ic_favorite_checked);
		page.finish();

		FavoriteActivity list = favorites(main);
		assertTrue(AppDriver.waitForText(list, "外滩美食探店"));
		// The list row also shows the play count label next to the title.
		assertTrue(texts(list.getWindow().getDecorView()).contains("播放:"));
	}

	@Test
	public void removingAFavouriteUpdatesTheList() throws Exception {
		MainActivity main = main(true);
		// Two favourites are added, so removing one can be checked against the other one staying
		// on the list.
		for (String programId : new String[] {"502", "504"}) {
			ProgramDetailActivity page = open(main, programId);
			assertTrue(AppDriver.waitForText(page, program(programId).get("programName").getAsString()));
			until(() -> icon(page, R.id.iv_favorite) == R.drawable.ic_favorite_normal);
			page.findViewById(R.id.ll_favorite).performClick();
			until(() -> icon(page, R.id.iv_favorite) == R.drawable.ic_favorite_checked);
			page.finish();
		}
		FavoriteActivity list = favorites(main);
		assertTrue(AppDriver.waitForText(list, "西湖夜游回放"));
		assertTrue(AppDriver.waitForText(list, "外滩美食探店"));
		android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.lv_program);
		// Only rows currently laid out are searched; the delete button inside the matching row is
		// clicked.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (texts(row).contains("外滩美食探店")) {
				row.findViewById(R.id.iv_delete).performClick();
			}
		}
		// The row is gone from the screen while the other favourite stays, and the latest toast
		// confirms the removal.
		until(() -> !texts(list.getWindow().getDecorView()).contains("外滩美食探店"));
		assertTrue(texts(list.getWindow().getDecorView()).contains("西湖夜游回放"));
		assertEquals("取消收藏成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	// ---- job 4: share ----

	@Test
	public void sharingCountsAShare() throws Exception {
		MainActivity main = main(true);
		// The share count is read before the click so that a single increment can be awaited.
		int shares = program("504").get("shareCount").getAsInt();
		ProgramDetailActivity page = open(main, "504");
		assertTrue(AppDriver.waitForText(page, "外滩美食探店"));
		page.findViewById(R.id.ll_share).performClick();
		until(() -> {
			try {
				return program("504").get("shareCount").getAsInt() == shares + 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(page.getString(R.string.share_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	// ---- job 5: price and purchase (free vs paid vs purchased) ----

	private double balance() throws Exception {
		// The viewer's balance, kept by the backend as a string under user 10001.
		return Double.parseDouble(this.<java.util.Map<String, JsonObject>>state("users").get("10001").get("money").getAsString());
	}

	private static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void aPaidProgrammeOpensOnceBoughtFromTheBalanceAndThenWithoutADialog() throws Exception {
		MainActivity main = main(true);
		int plays = program("503").get("playCount").getAsInt();
		ProgramDetailActivity page = open(main, "503");
		// A paid programme shows the reward dialog before playing, and the play count must stay
		// unchanged until it is bought.
		until(() -> dialogText().contains("打个赏吧"));
		assertEquals(plays, program("503").get("playCount").getAsInt());
		clickInDialog(R.id.tv_maverick_buying);
		until(() -> dialogText().contains("原价：5M豆"));
		assertTrue(dialogText().contains("吉他入门第一课"));
		clickInDialog(R.id.tv_purch);
		// The purchase counts as a play, which is how the test knows the page has moved on to the
		// video.
		until(() -> playCount("503") == plays + 1);
		assertTrue(AppDriver.waitForText(page, "吉他入门第一课"));
		play(2);
		showControls(page);
		assertEquals("60:00", texts(controls(page)).get(1));
		// The balance starts at 88.5 (as the recharge test shows) and the price of 5 leaves 83.5.
		assertEquals(83.5, balance(), 0.001);
		page.finish();

		// bought: it opens without a dialog and costs nothing more
		ProgramDetailActivity again = open(main, "503");
		until(() -> playCount("503") == plays + 2);
		// Once bought, reopening counts another play without showing a dialog or taking money.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals(83.5, balance(), 0.001);

		// free: no dialog either
		ProgramDetailActivity free = open(main, "504");
		// 504 is free; its count starts at 80, so any new play is enough here.
		until(() -> playCount("504") > 80);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	private int playCount(String programId) {
		try {
			return program(programId).get("playCount").getAsInt();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void tooLittleBalanceAsksToRechargeAndTheProgrammeDoesNotPlay() throws Exception {
		MainActivity main = main(true);
		ProgramDetailActivity page = open(main, "505");
		// Programme 505 costs 99, more than the balance of 88.5, so the purchase is refused with a
		// toast.
		until(() -> dialogText().contains("打个赏吧"));
		clickInDialog(R.id.tv_maverick_buying);
		until(() -> dialogText().contains("限时价："));
		assertTrue(dialogText().contains("99M豆"));
		clickInDialog(R.id.tv_purch);
		until(() -> "余额不足，请先充值".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		play(3);
		// The balance and the play count of 260 are untouched, and the dialog stays up.
		assertEquals(88.5, balance(), 0.001);
		assertEquals(260, playCount("505"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The controls still show zero position and zero length, so the video never started.
		assertEquals(java.util.Arrays.asList("00:00", "00:00"), texts(controls(page)));
	}

	@Test
	public void withoutALoginAProgrammeAsksForTheLoginScreenAndStaysAfterIt() throws Exception {
		MainActivity main = main(false);
		// Without a login, opening a paid programme starts the login screen instead of counting a
		// play.
		ProgramDetailActivity page = open(main, "503");
		until(() -> {
			android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
		});
		// 40 is the backend's initial count for 503, unchanged because nothing played.
		assertEquals(40, playCount("503"));
		LoginActivity login = (LoginActivity) AppDriver.startNext();
		((android.widget.TextView) login.findViewById(R.id.et_account)).setText("13800000001");
		((android.widget.TextView) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// The login screen's result is handed back to the detail page by hand, as Android would on
		// return; the page must stay open afterwards.
		shadowOf(page).receiveResult(login.getIntent(), resultWhenFinished(login), null);
		assertTrue(!page.isFinishing());
	}

	/** Runs the main looper task by task until the screen finishes; Android hands back the result it had then. */
	private static int resultWhenFinished(Activity screen) throws InterruptedException {
		org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs at most 2000 steps and checks after each one whether the screen has finished.
		for (int i = 0; i < 2000 && !screen.isFinishing(); i++) {
			// When nothing is queued, the clock moves 10 ms so that delayed tasks and backend
			// replies can arrive.
			if (looper.isIdle()) {
				looper.idleFor(Duration.ofMillis(10));
				Thread.sleep(5);
			} else {
				looper.runOneTask();
			}
		}
		assertTrue(screen.isFinishing());
		// The result code set before finishing is the one a caller would receive.
		return shadowOf(screen).getResultCode();
	}

	// ---- job 6: programme guide and booking ----

	private static TextViewRow row(Activity screen, int listId, String text) {
		// Returns the first laid-out row whose texts include the given text, or null when none
		// does.
		android.widget.ListView list = (android.widget.ListView) screen.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				// The position is the child index, not adapter position, which matches only while
				// the list starts at the top.
				return new TextViewRow(list.getChildAt(i), i);
			}
		}
		return null;
	}

	/** A row of a list on screen and its position. */
	private static class TextViewRow {
		/**
		 * The row's view, on which further findViewById calls find its buttons.
		 */
		final View view;
		final int position;

		TextViewRow(View view, int position) {
			this.view = view;
			this.position = position;
		}
	}

	@Test
	public void aHostsGuideIsBookedFromTheHostHomePage() throws Exception {
		MainActivity main = main(true);
		ProgramDetailActivity page = open(main, "507");
		assertTrue(AppDriver.waitForText(page, "小雨弹吉他"));
		// 507's address can't be opened: the player's error leaves the play button to try again
		until(() -> shadowOf(button(page, 0).getDrawable()).getCreatedFromResId() == R.drawable.ic_play);
		page.findViewById(R.id.uiv_header).performClick();
		HostHomeActivity home = (HostHomeActivity) AppDriver.startNext();
		assertTrue(AppDriver.waitForText(home, "预告：小雨的吉他弹唱夜 2036-05-01 20:00:00"));
		// the guide button hands on the host once the host's profile has loaded
		assertTrue(AppDriver.waitForText(home, "小雨弹吉他"));
		home.findViewById(R.id.iv_program_list).performClick();
		ProgramGuidesActivity guides = (ProgramGuidesActivity) AppDriver.startNext();
		assertTrue(AppDriver.waitForText(guides, "小雨的吉他弹唱夜"));
		assertTrue(AppDriver.waitForText(guides, "预约"));
		// The booking button is inside the row of the named guide; its label turns to the booked
		// text after the request.
		row(guides, R.id.lv_program_guides, "小雨的吉他弹唱夜").view.findViewById(R.id.tv_flag).performClick();
		assertTrue(AppDriver.waitForText(guides, "已预约"));
		guides.finish();

		// the booking is kept: the guide shows it again
		home.findViewById(R.id.iv_program_list).performClick();
		ProgramGuidesActivity again = (ProgramGuidesActivity) AppDriver.startNext();
		assertTrue(AppDriver.waitForText(again, "已预约"));
	}

	// ---- lists (an empty page ends paging) ----

	/** The lists of the screen with the id, in tree order. */
	private static List<android.widget.ListView> lists(View view, int id) {
		List<android.widget.ListView> found = new java.util.ArrayList<android.widget.ListView>();
		// A view with the id is cast and collected without descending into it, so nested lists
		// under a match are not found.
		if (view.getId() == id) {
			found.add((android.widget.ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(lists(((ViewGroup) view).getChildAt(i), id));
			}
		}
		return found;
	}

	private static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	private static android.content.Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Clicks the row showing the text, as a finger does. */
	private static void click(android.widget.ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				// Child indexes count from the first visible row, so the adapter position adds
				// getFirstVisiblePosition().
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}

	// ---- job 7: more programmes of a class ----

	/** The texts of the pager's current page. */
	private static List<String> shownPage(android.support.v4.view.ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager's layout params keep the page's position in a private field, read by
			// reflection to find the page showing now.
			if (org.robolectric.util.ReflectionHelpers.<Integer>getField(pager.getChildAt(i).getLayoutParams(), "position") == pager.getCurrentItem()) {
				return texts(pager.getChildAt(i));
			}
		}
		// An empty list makes a contains() check inside until() keep waiting, for example while
		// the page is still being built.
		return java.util.Collections.emptyList();
	}

	@Test
	public void moreProgrammesOfAClassShowInTwoTabsAndOpen() throws Exception {
		MainActivity main = main(false);
		bridge(main).jumpMoreProgramActivity("1", "音乐");
		MoreProgramActivity more = (MoreProgramActivity) AppDriver.startNext();
		assertTrue(AppDriver.waitForText(more, "音乐"));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) more.findViewById(R.id.vp_content);
		// The pager keeps one list per tab, found in tree order.
		List<android.widget.ListView> pages = lists(pager, R.id.lv_content);
		assertEquals(2, pages.size());
		// 最新, checked first, lists the newest first
		assertTrue(((android.widget.RadioButton) more.findViewById(R.id.rb_new)).isChecked());
		until(() -> shownPage(pager).contains("小雨的吉他弹唱夜") && shownPage(pager).contains("阿花的直播间"));
		List<String> fresh = shownPage(pager);
		// On the checked first tab the newer programme must come before the older one.
		assertTrue(fresh.toString(), fresh.indexOf("小雨的吉他弹唱夜") < fresh.indexOf("阿花的直播间"));
		// 最热 lists the most played first
		more.findViewById(R.id.rb_hot).performClick();
		until(() -> shownPage(pager).contains("西湖夜游回放") && shownPage(pager).contains("阿花的直播间"));
		List<String> hot = shownPage(pager);
		assertTrue(hot.toString(), hot.indexOf("西湖夜游回放") < hot.indexOf("阿花的直播间"));
		// On the second tab the most played comes first, and a programme of another class is
		// absent.
		assertTrue(!hot.contains("外滩美食探店"));

		// The first list is clicked; the started intent must carry the programme id 503.
		click(pages.get(0), "吉他入门第一课");
		android.content.Intent intent = started();
		assertEquals(ProgramDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("503", intent.getStringExtra("programId"));
	}

	@Test
	public void anEmptyFirstPageShowsTheEmptyStateAndEndsPaging() throws Exception {
		MainActivity main = main(false);
		bridge(main).jumpMoreProgramActivity("9", "戏曲");
		MoreProgramActivity more = (MoreProgramActivity) AppDriver.startNext();
		until(() -> "暂无节目".equals(toast()));
		for (android.widget.ListView page : lists(more.getWindow().getDecorView(), R.id.lv_content)) {
			// The adapter count, less headers and footers, is the number of programmes, which must
			// be zero.
			assertEquals(0, page.getAdapter().getCount() - page.getHeaderViewsCount() - page.getFooterViewsCount());
		}
	}

	// ---- job 8: previous programmes of a host ----

	@Test
	public void previousProgrammesOfTheHostArePagedAndOpen() throws Exception {
		MainActivity main = main(true);
		ProgramDetailActivity page = open(main, "504");
		assertTrue(AppDriver.waitForText(page, "外滩美食探店"));
		page.findViewById(R.id.ll_history_program).performClick();
		PreviousProgramActivity previous = (PreviousProgramActivity) AppDriver.startNext();
		assertTrue(AppDriver.waitForText(previous, "吉他入门第一课"));
		List<String> shown = texts(previous.getWindow().getDecorView());
		assertTrue(shown.containsAll(java.util.Arrays.asList("西湖夜游回放", "外滩美食探店")));
		// Only the host's earlier programmes are listed, so a programme of another host is absent.
		assertTrue(!shown.contains("阿花的直播间"));
		click((android.widget.ListView) previous.findViewById(R.id.lv_programs), "西湖夜游回放");
		assertEquals("502", started().getStringExtra("programId"));
	}

	// ---- job 9: search ----

	private static ProgramSearchActivity search(MainActivity main) {
		main.findViewById(R.id.iv_search).performClick();
		return (ProgramSearchActivity) AppDriver.startNext();
	}

	private static ProgramSearchResultActivity results(Activity search) {
		// Takes the intent the search screen started and checks it is the results screen before
		// building it.
		android.content.Intent intent = started();
		assertEquals(ProgramSearchResultActivity.class.getName(), intent.getComponent().getClassName());
		// The results screen is built by hand from that intent, with create, start and resume run
		// by setup().
		return Robolectric.buildActivity(ProgramSearchResultActivity.class, intent).setup().get();
	}

	@Test
	public void aHotWordOrATypedKeywordLeadsToTheResultsInTwoTabs() throws Exception {
		MainActivity main = main(false);
		ProgramSearchActivity search = search(main);
		assertTrue(AppDriver.waitForText(search, "吉他"));
		ViewGroup words = (ViewGroup) search.findViewById(R.id.skg_content);
		// The hot words are TextView children of the group; the one with the matching text is
		// clicked.
		for (int i = 0; i < words.getChildCount(); i++) {
			if ("吉他".equals(((android.widget.TextView) words.getChildAt(i)).getText().toString())) {
				words.getChildAt(i).performClick();
			}
		}
		ProgramSearchResultActivity found = results(search);
		List<android.widget.ListView> tabs = lists(found.getWindow().getDecorView(), R.id.lv_content);
		// tab 0 newest first (sortBy 0), tab 1 most played first (sortBy 1)
		until(() -> texts(tabs.get(0)).contains("小雨的吉他弹唱夜") && texts(tabs.get(1)).contains("吉他入门第一课"));
		// The programme at the second visible text of each tab shows which one comes first under
		// that tab's order.
		assertEquals("小雨的吉他弹唱夜", texts(tabs.get(0)).get(1));
		assertEquals("吉他入门第一课", texts(tabs.get(1)).get(1));
		assertTrue(!texts(tabs.get(0)).contains("西湖夜游回放"));
		found.finish();

		android.widget.EditText key = (android.widget.EditText) search.findViewById(R.id.et_key);
		key.setText("美食");
		search.findViewById(R.id.iv_search).performClick();
		ProgramSearchResultActivity typed = results(search);
		List<android.widget.ListView> typedTabs = lists(typed.getWindow().getDecorView(), R.id.lv_content);
		until(() -> texts(typedTabs.get(1)).contains("私房红烧肉") && texts(typedTabs.get(1)).contains("老王的厨房直播"));
		click(typedTabs.get(1), "私房红烧肉");
		assertEquals("505", started().getStringExtra("programId"));
	}

	@Test
	public void hotWordsSetBeforeTheFirstLayoutWrapIntoAGroupAsHighAsTheirRows() throws Exception {
		// A bare Activity hosts the SearchKeyGroup alone, with a width of 300 and a height of 0 in
		// its layout params.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SearchKeyGroup words = new SearchKeyGroup(activity);
		// The keys are set after setContentView but before any layout has run.
		activity.setContentView(words, new ViewGroup.LayoutParams(300, 0));
		words.setKeys(new ArrayList<String>(Collections.nCopies(12, "吉他入门教程")));
		AppDriver.idle();
		AppDriver.idle();
		// Twelve copies cannot fit on one row of 300, so the last one must lie lower than the
		// first.
		assertTrue(words.getChildAt(11).getY() > words.getChildAt(0).getY());
		// The group's layout params height, starting at 0, must end up equal to the height it
		// really has.
		assertEquals(words.getLayoutParams().height, words.getHeight());
	}

	@Test
	public void noMatchShowsTheEmptyStateAndAnEmptyKeywordIsRefused() throws Exception {
		MainActivity main = main(false);
		ProgramSearchActivity search = search(main);
		android.widget.EditText key = (android.widget.EditText) search.findViewById(R.id.et_key);
		// An empty keyword is refused with a toast, and no activity is started.
		key.setText("");
		search.findViewById(R.id.iv_search).performClick();
		assertEquals("请输入搜索内容", toast());
		// started() consumes the next intent, so null shows that nothing was launched.
		assertEquals(null, started());

		key.setText("篮球");
		search.findViewById(R.id.iv_search).performClick();
		ProgramSearchResultActivity none = results(search);
		until(() -> "搜索搜索搜…噫，没有内容闹哪样！".equals(toast()));
		for (android.widget.ListView tab : lists(none.getWindow().getDecorView(), R.id.lv_content)) {
			assertEquals(0, tab.getAdapter().getCount() - tab.getHeaderViewsCount() - tab.getFooterViewsCount());
		}
	}

	// ---- job 11: history tab ----

	@Test
	public void aPlayedProgrammeShowsOnTheHistoryTabAndOpensAgain() throws Exception {
		MainActivity main = main(true);
		ProgramDetailActivity page = open(main, "504");
		until(() -> playCount("504") == 81);
		play(2);
		page.finish();
		main.findViewById(R.id.rl_history).performClick();
		AppDriver.idle();
		android.widget.ListView history = (android.widget.ListView) main.findViewById(R.id.lv_history);
		until(() -> texts(history).contains("外滩美食探店"));
		click(history, "外滩美食探店");
		android.content.Intent intent = started();
		assertEquals(ProgramDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("504", intent.getStringExtra("programId"));
	}

	// ---- job 12: city ----

	@Test
	public void theHomeTitleShowsTheCityOfTheAddressAndAPickedCity() throws Exception {
		MainActivity main = main(false);
		android.widget.TextView city = (android.widget.TextView) main.findViewById(R.id.tv_city);
		// The city comes from the address lookup at start, and the bridge hands its region id to
		// the home page.
		until(() -> "杭州".equals(city.getText().toString()));
		assertTrue(bridge(main).getUserInfo().contains("\"regionId\":\"330100\""));

		main.findViewById(R.id.iv_city).performClick();
		android.content.Intent request = started();
		// The picker is built from the intent the city button started, so its result can be
		// returned to the main screen below.
		CityActivity picker = Robolectric.buildActivity(CityActivity.class, request).setup().get();
		assertTrue(AppDriver.waitForText(picker, "浙江省杭州市"));
		assertTrue(AppDriver.waitForText(picker, "上海"));
		ViewGroup cities = (ViewGroup) picker.findViewById(R.id.ll_citys);
		clickText(cities, "上海");
		assertTrue(picker.isFinishing());
		// The picker's result code and data are delivered to the main screen, as Android would do
		// when it finishes.
		shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("上海", city.getText().toString());
		// the home page asks for the recommendations of the region the bridge gives it
		assertTrue(bridge(main).getUserInfo().contains("\"regionId\":\"310100\""));
	}

	private static void clickText(View view, String text) {
		// Clicks every TextView whose text equals the given text, going on down the whole tree
		// after a match.
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	// ---- job 13: web pages ----

	/** Starts the activity the app started last and checks its title, address and back button. */
	private static Activity web(String title, String url) {
		Activity page = AppDriver.startNext();
		if (title != null) {
			assertTrue(texts(page.getWindow().getDecorView()).contains(title));
		}
		WebView web = webView(page.getWindow().getDecorView());
		// Checks the last address the page's WebView loaded.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		return page;
	}

	private static WebView webView(View view) {
		// Depth-first; returns the first WebView found, or null when the tree has none.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void back(Activity page) {
		page.findViewById(R.id.iv_back).performClick();
		// The back button must finish the page at once.
		assertTrue(page.isFinishing());
	}

	@Test
	public void theWebPagesOpenTheirAddressesWithTitleBackAndBridges() throws Exception {
		MainActivity main = main(true);
		HomeFragment.JsInterface home = bridge(main);
		// The main screen's WebView must have loaded the home page before the bridge is used.
		assertTrue(shadowOf(webView(main.getWindow().getDecorView())).getLastLoadedUrl().startsWith("https://app.example/h5/home/index.html"));
		org.json.JSONObject user = new org.json.JSONObject(home.getUserInfo());
		assertEquals("10001", user.getString("userId"));
		assertEquals("com.brabefen.ahstudio", user.getString("appCode"));
		assertTrue(user.getString("token").length() > 0);

		// home page links: a sub page with its title; back walks the page's own history first
		home.jumpWebActivity("http://app.example/activity/1.html", "五一唱歌大赛");
		Activity sub = web("五一唱歌大赛", "http://app.example/activity/1.html");
		WebView subWeb = webView(sub.getWindow().getDecorView());
		// The sub page's user agent must end with the suffix the app adds.
		assertTrue(subWeb.getSettings().getUserAgentString().endsWith(";vstudio_android"));
		subWeb.loadUrl("http://app.example/activity/1/rules.html");
		// With a second address loaded, back goes through the page's own history, so the activity
		// stays open.
		sub.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(!sub.isFinishing());
		back(sub);
		home.jumpWebActivity("http://app.example/help/business.html");
		back(web(null, "http://app.example/help/business.html"));

		// the host card and the live room from the home page
		home.jumpHostInfoActivity("", "老王说美食", 1, 5, "上海", "20002");
		android.content.Intent hostInfo = started();
		assertEquals(HostInfoActivity.class.getName(), hostInfo.getComponent().getClassName());
		assertEquals("20002", ((com.brabefen.mrstudio.model.Host) hostInfo.getSerializableExtra("host")).getId());
		// Opening the live room from the home page must start HostLiveActivity.
		home.jumpLiveActivity("老王的厨房直播", "20002", "6002", "边做边聊", "", "506");
		assertEquals(HostLiveActivity.class.getName(), started().getComponent().getClassName());

		// activity tab: a row opens its page, which shares
		main.findViewById(R.id.rl_activity).performClick();
		assertTrue(AppDriver.waitForText(main, "五一唱歌大赛"));
		row(main, R.id.lv_activitys, "五一唱歌大赛").view.performClick();
		Activity activityPage = web("五一唱歌大赛", "http://app.example/activity/1.html");
		activityPage.findViewById(R.id.tv_share).performClick();
		// The activity page's share button shows a toast whose text starts with a space.
		until(() -> " 分享完成".equals(toast()));
		back(activityPage);

		// my tab: rank (its bridge), contact us, business
		main.findViewById(R.id.rl_my).performClick();
		AppDriver.idle();
		main.findViewById(R.id.rl_rank).performClick();
		Activity rank = web(null, "https://rank.example/h5/user/index.html#/userRank");
		// The rank page registers its own bridge object under the same "MR" name, which also
		// reports the signed-in user.
		RankActivity.JsBridge rankBridge = (RankActivity.JsBridge) shadowOf(webView(rank.getWindow().getDecorView())).getJavascriptInterface("MR");
		org.json.JSONObject rankUser = new org.json.JSONObject(rankBridge.getUserInfo());
		assertEquals("10001", rankUser.getString("userId"));
		rankBridge.toastMessage();
		back(rank);
		main.findViewById(R.id.rl_contactus).performClick();
		back(web("联系我们", "http://app.example/help/contactus.html"));
		main.findViewById(R.id.rl_business).performClick();
		back(web("商务合作", "http://app.example/help/business.html"));
	}

	@Test
	public void theAgreementOpensFromTheLoginScreen() throws Exception {
		MainActivity main = main(false);
		main.findViewById(R.id.rl_focus).performClick();
		LoginActivity login = (LoginActivity) AppDriver.startNext();
		login.findViewById(R.id.tv_use_protocol).performClick();
		// The protocol link on the login screen opens a web page with its title and address.
		back(web("使用协议", "http://app.example/jgl/help/AppUseProtocol.html"));
	}
}
