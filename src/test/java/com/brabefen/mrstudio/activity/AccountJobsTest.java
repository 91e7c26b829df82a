/*
 * Drives the app's account screens end to end: each test starts MainActivity on its My tab, taps
 * views, types into fields and follows the activities they start through AppDriver, while the
 * backend answers over HTTP. Setup starts the backend, clears static state with newProcess, logs
 * out and copies System.out into a buffer, from which smsCode reads the verification codes the
 * backend prints. A restart is imitated by finishing the main activity, calling newProcess and
 * opening myTab again, which keeps saved preferences such as the Login record. waitFor and
 * waitForToast idle the app for up to 1000 rounds and fail the test if their condition never
 * holds.
 */
package com.brabefen.mrstudio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.backend.BackendStandIn;
import com.brabefen.mrstudio.activity2.BindPhoneDialogFragment;
import com.brabefen.mrstudio.activity2.MyFragment;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.model.Login;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.widget.LiveImageView;
import com.brabefen.tinyframework.widget.PullListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The account jobs, each from the app's start and its My tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private BackendStandIn backend;
	/**
	 * The System.out in place before the test; stop puts it back.
	 */
	private PrintStream realOut;
	/** What the backend stand-in printed, where a person trying the app reads the SMS codes. */
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();

	@Before
	public void start() throws Exception {
		backend = AppDriver.startBackend();
		newProcess();
		BaseApplication.getInstance().logout();
		realOut = System.out;
		// Every byte goes both to the console buffer that smsCode searches and to the real output.
		// The stream flushes automatically.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				realOut.write(b);
			}
		}, true));
	}

	@After
	public void stop() {
		// Restored first, so that a later test's output does not land in this test's buffer.
		System.setOut(realOut);
		AppDriver.stopBackend(backend);
	}

	// ---- jobs ----

	@Test
	public void phoneLoginLeadsBackToTheMyTabWithNameAndBalance() throws Exception {
		MainActivity main = myTab();
		LoginActivity login = open(my(main, R.id.iv_header), LoginActivity.class);
		logIn(login, "13800000001", "123456");
		assertTrue(AppDriver.waitForText(main, "小明"));
		assertTrue(AppDriver.waitForText(main, "88.5"));
		assertTrue(AppDriver.waitForText(main, "(13800000001)"));
		// Polled rather than asserted once, so the test still passes if the session reports logged
		// in only after the name and balance are shown.
		waitFor(() -> UserSession.getInstance().isLoggedIn());
		assertEquals("10001", UserSession.getInstance().getUserId());
		assertEquals("13800000001", Login.load(RuntimeEnvironment.getApplication()).getAccount());
		// 小明 has no avatar and a phone login brings none, so there is no profile to edit.
		assertEquals(0, backend.requests("/user/userEdit"));
	}

	@Test
	public void restartAfterAHostLoginCarriesTheLatestToken() throws Exception {
		MainActivity main = myTab();
		logIn(open(my(main, R.id.iv_header), LoginActivity.class), "13900000002", "host123");
		assertTrue(AppDriver.waitForText(main, "主播阿花"));
		main.finish();
		// The server drops the token of that login; the next start logs in again and must use the new one.
		backend.expireSessions();
		newProcess();
		main = myTab();
		assertTrue(AppDriver.waitForText(main, "主播阿花"));
		// The saved Login still holds the password after the restart had to log in again.
		assertEquals("host123", Login.load(RuntimeEnvironment.getApplication()).getPassword());
	}

	@Test
	public void qqLoginOfANewAccountBindsAPhoneThenCompletes() throws Exception {
		MainActivity main = myTab();
		LoginActivity login = open(my(main, R.id.iv_header), LoginActivity.class);
		login.findViewById(R.id.iv_qq).performClick();
		// The bind-phone dialog is looked up by its fragment tag and only appears once the QQ
		// login has answered, hence the wait.
		waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("bindphone") != null);
		View dialog = ((BindPhoneDialogFragment) login.getSupportFragmentManager().findFragmentByTag("bindphone")).getView();
		type(dialog, R.id.et_new_phone, "13500000005");
		dialog.findViewById(R.id.btn_get_code).performClick();
		// Type 4 is the type the backend printed for a bind-phone code, the same as in
		// phoneIsChangedWithACode.
		type(dialog, R.id.et_verification_code, smsCode("13500000005", "4"));
		type(dialog, R.id.et_password, "qq5555");
		dialog.findViewById(R.id.btn_submit).performClick();
		// The login screen finishing is the sign that binding and login completed.
		waitFor(login::isFinishing);
		assertTrue(AppDriver.waitForText(main, "(QQ)"));
		assertTrue(AppDriver.waitForText(main, "qq user"));
		assertEquals("13500000005", User.getCurrent().getMobile());
	}

	@Test
	public void weixinLoginIsAnsweredThroughTheAppsEntryActivity() throws Exception {
		MainActivity main = myTab();
		LoginActivity login = open(my(main, R.id.iv_header), LoginActivity.class);
		login.findViewById(R.id.iv_weixin).performClick();
		// The authorization, then the profile: WeChat answers each by starting the app's wxapi entry
		// activity, which hands the answer on and closes.
		for (int i = 0; i < 2; i++) {
			AppDriver.idle();
			// The entry activity has to be the next started activity; checking that it is already
			// finishing shows it handed the answer on at once.
			Activity entry = AppDriver.startNext();
			assertEquals(com.brabefen.ahstudio.wxapi.WXEntryActivity.class, entry.getClass());
			assertTrue(entry.isFinishing());
		}
		// A first WeChat login has no mobile: the new account is asked to bind one.
		waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("bindphone") != null);
	}

	@Test
	public void registeredAccountLogsIn() throws Exception {
		MainActivity main = myTab();
		LoginActivity login = open(my(main, R.id.iv_header), LoginActivity.class);
		RegisterActivity register = open(login.findViewById(R.id.tv_register), RegisterActivity.class);
		type(register, R.id.et_nickname, "新来的");
		type(register, R.id.et_phone, "13700000007");
		register.findViewById(R.id.btn_get).performClick();
		// Registration codes are printed with type 1.
		type(register, R.id.et_verification_code, smsCode("13700000007", "1"));
		type(register, R.id.et_password, "pass77");
		type(register, R.id.et_confirm_password, "pass77");
		((CheckBox) register.findViewById(R.id.cb_use_protocol)).setChecked(true);
		register.findViewById(R.id.btn_register).performClick();
		// The expected text comes from the app's own string resource rather than a literal.
		waitForToast(register.getString(R.string.register_successful));
		assertTrue(register.isFinishing());

		// The login screen that opened the register screen is still open underneath it, so the new
		// account logs in there.
		logIn(login, "13700000007", "pass77");
		assertTrue(AppDriver.waitForText(main, "新来的"));
	}

	@Test
	public void aRefusedCodeRequestGivesTheCodeButtonBack() throws Exception {
		MainActivity main = myTab();
		LoginActivity login = open(my(main, R.id.iv_header), LoginActivity.class);
		RegisterActivity register = open(login.findViewById(R.id.tv_register), RegisterActivity.class);
		// A number the backend refuses a code for. The button must be enabled again after the
		// refusal toast.
		type(register, R.id.et_phone, "13800000003");
		register.findViewById(R.id.btn_get).performClick();
		waitForToast("该手机号已注册");
		assertTrue(register.findViewById(R.id.btn_get).isEnabled());
		type(register, R.id.et_phone, "13700000009");
		register.findViewById(R.id.btn_get).performClick();
		// smsCode only matches six digits and fails if nothing is printed, so a code for the
		// second number shows the re-enabled button sent a new request.
		assertEquals(6, smsCode("13700000009", "1").length());
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		MainActivity main = myTab();
		LoginActivity login = open(my(main, R.id.iv_header), LoginActivity.class);
		ForgetPasswordActivity forget = open(login.findViewById(R.id.tv_forget_password), ForgetPasswordActivity.class);
		type(forget, R.id.et_phone, "13800000001");
		forget.findViewById(R.id.btn_get).performClick();
		// Password-reset codes are printed with type 2.
		type(forget, R.id.et_verification_code, smsCode("13800000001", "2"));
		type(forget, R.id.et_password, "654321");
		type(forget, R.id.et_confirm_password, "654321");
		forget.findViewById(R.id.btn_submit).performClick();
		waitForToast(forget.getString(R.string.reset_password_successful));
		assertTrue(forget.isFinishing());

		// tapLogin rather than logIn: the old password must fail, which leaves the login screen
		// open, and logIn would wait for it to finish.
		tapLogin(login, "13800000001", "123456");
		waitForToast("账号或密码错误");
		logIn(login, "13800000001", "654321");
		assertTrue(AppDriver.waitForText(main, "小明"));
	}

	@Test
	public void changedPasswordIsTheOneTheNextStartUses() throws Exception {
		MainActivity main = loggedIn("13800000001", "123456");
		ModifyPasswordActivity modify = open(my(main, R.id.rl_modify_password), ModifyPasswordActivity.class);
		type(modify, R.id.et_old_password, "123456");
		type(modify, R.id.et_new_password, "abc999");
		type(modify, R.id.et_confirm_password, "abc999");
		modify.findViewById(R.id.btn_submit).performClick();
		waitForToast("密码修改成功");
		assertTrue(modify.isFinishing());

		// Imitates a restart. The name only shows again if the login on start succeeds with the
		// changed password.
		main.finish();
		newProcess();
		main = myTab();
		assertTrue(AppDriver.waitForText(main, "小明"));
	}

	@Test
	public void phoneIsChangedWithACode() throws Exception {
		MainActivity main = loggedIn("13800000001", "123456");
		PersonalInfoActivity info = open(my(main, R.id.iv_header), PersonalInfoActivity.class);
		PersonalInfoEditActivity edit = open(info.findViewById(R.id.tv_edit), PersonalInfoEditActivity.class);
		// Tapping the phone field opens the bind-phone screen rather than editing the number in
		// place.
		BindPhoneActy bind = open(edit.findViewById(R.id.et_phone), BindPhoneActy.class);
		type(bind, R.id.et_new_phone, "13600000006");
		bind.findViewById(R.id.btn_get_code).performClick();
		type(bind, R.id.et_verification_code, smsCode("13600000006", "4"));
		type(bind, R.id.et_password, "123456");
		bind.findViewById(R.id.btn_submit).performClick();
		waitForToast("修改成功");
		// After success the bind, edit and info screens all finish.
		waitFor(() -> bind.isFinishing() && edit.isFinishing() && info.isFinishing());

		// The server holds the new phone: the next start reads it back.
		main.finish();
		newProcess();
		main = myTab();
		assertTrue(AppDriver.waitForText(main, "小明"));
		assertTrue(AppDriver.waitForText(open(my(main, R.id.iv_header), PersonalInfoActivity.class), "13600000006"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void profileAndAvatarAreEditedAndKept() throws Exception {
		MainActivity main = loggedIn("13800000001", "123456");
		PersonalInfoActivity info = open(my(main, R.id.iv_header), PersonalInfoActivity.class);
		assertTrue(AppDriver.visibleTexts(info.getWindow().getDecorView()).containsAll(
				Arrays.asList("13800000001", "小明", "男", "xiaoming@example.com")));

		PersonalInfoEditActivity edit = open(info.findViewById(R.id.tv_edit), PersonalInfoEditActivity.class);
		type(edit, R.id.et_nickname, "小明同学");
		type(edit, R.id.et_email, "xm@example.com");
		((Spinner) edit.findViewById(R.id.sp_gender)).setSelection(1);
		edit.findViewById(R.id.btn_submit).performClick();
		waitForToast("修改成功");
		// Hands the edit screen's result to the info screen so that it shows the new values.
		returnTo(info, edit);
		assertTrue(AppDriver.visibleTexts(info.getWindow().getDecorView()).containsAll(
				Arrays.asList("小明同学", "女", "xm@example.com")));

		// Avatar: the gallery answers with a picture; the crop answers as Android's does.
		info.findViewById(R.id.rl_header).performClick();
		// The latest dialog asks where the avatar comes from; tv_gallery chooses the gallery.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
		Application app = RuntimeEnvironment.getApplication();
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A 400 by 300 red PNG in the app's files directory stands in for the picture picked in
		// the gallery.
		File picture = new File(app.getFilesDir(), "picture.png");
		Bitmap drawn = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		drawn.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery's answer points at that file.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop request names the picked picture by a file path the test can read back.
		byte[] picked = Files.readAllBytes(new File(crop.getData().getPath()).toPath());
		Bitmap source = BitmapFactory.decodeByteArray(picked, 0, picked.length);
		// Does what a crop would: for 400 by 300 the side is 300, a 300 by 300 square is cut from
		// the top-left corner and then scaled to the outputX and outputY extras, or kept at 300 if
		// they are absent.
		int side = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createScaledBitmap(Bitmap.createBitmap(source, 0, 0, side, side),
				crop.getIntExtra("outputX", side), crop.getIntExtra("outputY", side), true);
		// The cropped square is written as JPEG to the path the app passed in EXTRA_OUTPUT.
		try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The upload has finished once the user's header URL points under the backend's upload
		// path.
		waitFor(() -> User.getCurrent().getHeaderUrl() != null
				&& User.getCurrent().getHeaderUrl().startsWith("http://api.service.example:8989/upload/files/"));
		LiveImageView header = (LiveImageView) info.findViewById(R.id.iv_header);
		waitFor(() -> header.getBitmap() != null);
		// The centre pixel must still be almost pure red (red above 240, green and blue below 16),
		// which allows for JPEG loss.
		int middle = header.getBitmap().getPixel(header.getBitmap().getWidth() / 2, header.getBitmap().getHeight() / 2);
		assertTrue(Color.red(middle) > 240 && Color.green(middle) < 16 && Color.blue(middle) < 16);

		info.findViewById(R.id.iv_back).performClick();
		returnTo(main, info);
		assertTrue(AppDriver.waitForText(main, "小明同学"));
		// The uploaded avatar URL is kept so it can be compared after the restart.
		String avatar = User.getCurrent().getHeaderUrl();
		main.finish();
		newProcess();
		main = myTab();
		assertTrue(AppDriver.waitForText(main, "小明同学"));
		assertEquals(avatar, User.getCurrent().getHeaderUrl());
	}

	@Test
	public void settingsShowAndCleanTheCacheCheckTheVersionAndOpenTheirPages() throws Exception {
		// Writes 3 × 1024 × 1024 = 3145728 zero bytes into the cache, which settings must show as
		// 3.0MB.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/small/cover");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[3 * 1024 * 1024]);
		MainActivity main = myTab();
		SettingActivity settings = open(my(main, R.id.rl_setting), SettingActivity.class);
		assertTrue(AppDriver.waitForText(settings, "3.0MB"));
		assertTrue(AppDriver.waitForText(settings, "已是最新版本"));
		settings.findViewById(R.id.rl_cache).performClick();
		// After cleaning, the size shows 0B and the file is gone.
		assertTrue(AppDriver.waitForText(settings, "0B"));
		assertFalse(cached.exists());

		settings.findViewById(R.id.rb_wifi).performClick();
		// The read defaults to true, so only a stored false passes: tapping rb_wifi must have
		// saved the setting as off.
		assertFalse(settings.getSharedPreferences("wifi", 0).getBoolean("enabled", true));
		Activity contact = open(settings.findViewById(R.id.rl_feedback), WebViewActivity.class);
		assertEquals("http://app.broadcaster.example/help/contactus.html", contact.getIntent().getStringExtra(WebViewActivity.EXTRA_URL));
		settings.findViewById(R.id.btn_exit).performClick();
		// Exit while logged out only shows a toast.
		waitForToast("尚未登录");
		settings.findViewById(R.id.iv_back).performClick();
		assertTrue(settings.isFinishing());

		// A newer version on the server: the start shows the update dialog, the settings offer the download.
		main.finish();
		// Restarts the backend from a copy of its seed with versionCode 1 changed to 2. The
		// replace needs the exact text "versionCode": 1, so a seed spaced differently is copied
		// unchanged and the update checks fail.
		AppDriver.stopBackend(backend);
		Path seed = Files.createTempFile("seed", ".json");
		Files.write(seed, new String(Files.readAllBytes(BackendStandIn.SEED), StandardCharsets.UTF_8)
				.replace("\"versionCode\": 1,", "\"versionCode\": 2,").getBytes(StandardCharsets.UTF_8));
		backend = new BackendStandIn(seed).start();
		// The new backend may listen on another port, so the HTTP proxy is pointed at it again.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
		newProcess();
		main = myTab();
		// On a start where a newer version exists, a dialog is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		settings = open(my(main, R.id.rl_setting), SettingActivity.class);
		assertTrue(AppDriver.waitForText(settings, "有可用更新"));
		settings.findViewById(R.id.rl_version).performClick();
		// The version row starts a VIEW intent with the download URL instead of opening a screen.
		Intent download = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://app.example/download/app.apk", download.getDataString());
	}

	@Test
	public void logoutClearsTheSessionAndARestartStaysLoggedOut() throws Exception {
		MainActivity main = loggedIn("13800000001", "123456");
		SettingActivity settings = open(my(main, R.id.rl_setting), SettingActivity.class);
		settings.findViewById(R.id.btn_exit).performClick();
		// The exit finishes the settings screen, and its result is handed back to the main
		// activity.
		returnTo(main, settings);
		assertNull(User.getCurrent());
		assertNull(UserSession.getInstance().getToken());
		waitFor(() -> AppDriver.visibleTexts(main.getWindow().getDecorView()).indexOf("小明") < 0);
		// Logged out, the gold field shows 0.
		assertEquals("0", ((TextView) my(main, R.id.tv_gold)).getText().toString());

		main.finish();
		newProcess();
		MainActivity restarted = myTab();
		// Nothing signals that the app stays logged out, so a fixed 100 idle rounds gives any
		// login on start time to happen before the checks.
		for (int i = 0; i < 100; i++) {
			AppDriver.idle();
		}
		assertNull(User.getCurrent());
		assertFalse(AppDriver.visibleTexts(restarted.getWindow().getDecorView()).contains("小明"));
	}

	@Test
	public void messagesArePagedRefreshedAndOpened() throws Exception {
		MainActivity main = loggedIn("13800000001", "123456");
		MessageListActivity messages = open(my(main, R.id.rl_message), MessageListActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.lv_message);
		// The first page is loaded once there are at least ten entries and a known title is
		// visible.
		waitFor(() -> list.getAdapter().getCount() >= 10 && AppDriver.visibleTexts(list).contains("直播间提醒"));
		int firstPage = rows(list);
		assertEquals(10, firstPage);
		// What a pull at the bottom (load more) and at the top (refresh) hands the list's listener.
		PullListView.OnLoadListener pull = ReflectionHelpers.getField(list, "loadListener");
		// Loading more adds two rows (10 to 12). A refresh loads the first page again, bringing
		// the list back to 10.
		pull.onLoad(PullListView.PULL_FOOTER);
		waitFor(() -> rows(list) == 12);
		pull.onLoad(PullListView.PULL_HEADER);
		waitFor(() -> rows(list) == 10);

		// Clicks the row at position 1, which opens its message details.
		list.performItemClick(list.getChildAt(1), 1, 0);
		MessageDetailsActivity details = (MessageDetailsActivity) AppDriver.startNext();
		assertTrue(AppDriver.waitForText(details, "阿花正在直播，快来围观"));
		details.findViewById(R.id.tv_btn_next).performClick();
		Intent live = shadowOf(details).getNextStartedActivity();
		assertEquals(HostLiveActivity.class.getName(), live.getComponent().getClassName());
		// Opening the live screen from the message sets the live-room state to that room and host.
		assertEquals(6001, LiveRoomState.getRoomNum());
		assertEquals("20001", LiveRoomState.getHostId());

		// A user without messages sees an empty list.
		main.finish();
		newProcess();
		// A Login saved directly, without the login screen, makes the restarted app log in as the
		// host account.
		Login host = new Login();
		host.setAccount("13900000002");
		host.setPassword("host123");
		host.save(RuntimeEnvironment.getApplication());
		main = myTab();
		waitFor(() -> User.getCurrent() != null);
		messages = open(my(main, R.id.rl_message), MessageListActivity.class);
		// A user with no messages gets this toast and an empty list.
		waitForToast("暂无记录");
		assertEquals(0, rows((ListView) messages.findViewById(R.id.lv_message)));
	}

	@Test
	public void myTabEntriesSendALoggedOutUserToLoginAndGoOnAfterIt() throws Exception {
		MainActivity main = myTab();
		// Logged out, the messages entry opens the login screen. After login, the same entries
		// open their own screens.
		LoginActivity login = open(my(main, R.id.rl_message), LoginActivity.class);
		logIn(login, "13800000001", "123456");
		assertTrue(AppDriver.waitForText(main, "小明"));
		open(my(main, R.id.rl_message), MessageListActivity.class);
		open(my(main, R.id.rl_modify_password), ModifyPasswordActivity.class);
	}

	// ---- error paths the screens check ----

	@Test
	public void screensRefuseEmptyFieldsWrongCodesDifferingAndWrongPasswords() throws Exception {
		MainActivity main = myTab();
		LoginActivity login = open(my(main, R.id.iv_header), LoginActivity.class);
		// Each failed tap leaves the login screen open, so the next one is typed into the same
		// screen.
		tapLogin(login, "", "123456");
		waitForToast("请输入账号");
		tapLogin(login, "13800000001", "");
		waitForToast("请输入密码");
		tapLogin(login, "13800000001", "wrong");
		waitForToast("账号或密码错误");

		RegisterActivity register = open(login.findViewById(R.id.tv_register), RegisterActivity.class);
		type(register, R.id.et_nickname, "新来的");
		type(register, R.id.et_phone, "13700000008");
		register.findViewById(R.id.btn_get).performClick();
		String code = smsCode("13700000008", "1");
		// Chooses a code that is certainly wrong: 222222 if the printed code is 111111, otherwise
		// 111111.
		type(register, R.id.et_verification_code, code.equals("111111") ? "222222" : "111111");
		type(register, R.id.et_password, "pass88");
		// The password mismatch is reported first. Only after the confirmation is fixed does the
		// wrong code get its toast.
		type(register, R.id.et_confirm_password, "pass89");
		((CheckBox) register.findViewById(R.id.cb_use_protocol)).setChecked(true);
		register.findViewById(R.id.btn_register).performClick();
		waitForToast("两次输入的密码不一致");
		type(register, R.id.et_confirm_password, "pass88");
		register.findViewById(R.id.btn_register).performClick();
		waitForToast("验证码错误");
		register.finish();

		ForgetPasswordActivity forget = open(login.findViewById(R.id.tv_forget_password), ForgetPasswordActivity.class);
		type(forget, R.id.et_phone, "13800000001");
		// No code was requested for this reset, so 000000 is refused.
		type(forget, R.id.et_verification_code, "000000");
		type(forget, R.id.et_password, "654321");
		type(forget, R.id.et_confirm_password, "654321");
		forget.findViewById(R.id.btn_submit).performClick();
		waitForToast("验证码错误");
		forget.finish();

		logIn(login, "13800000001", "123456");
		ModifyPasswordActivity modify = open(my(main, R.id.rl_modify_password), ModifyPasswordActivity.class);
		// The account logged in with 123456, so the old password is wrong. With matching new
		// passwords the change fails and the screen stays open.
		type(modify, R.id.et_old_password, "654321");
		type(modify, R.id.et_new_password, "abc999");
		type(modify, R.id.et_confirm_password, "abc998");
		modify.findViewById(R.id.btn_submit).performClick();
		waitForToast("两次输入的密码不一致");
		type(modify, R.id.et_confirm_password, "abc999");
		modify.findViewById(R.id.btn_submit).performClick();
		waitForToast("密码修改失败");
		assertFalse(modify.isFinishing());
	}

	// ---- helpers ----

	/** What a fresh process would hold: no static state from an earlier start; saved preferences stay. */
	public static void newProcess() throws Exception {
		// The main activity's running flag is reset, along with the current user and host.
		MainActivity.isRunning = false;
		User.clearCurrent();
		Host.clearInstance();
		// UserSession keeps its object in a private static field named instance, which is set to
		// null by reflection.
		Field session = UserSession.class.getDeclaredField("instance");
		session.setAccessible(true);
		session.set(null, null);
	}

	/** The app from its start, on the My tab. */
	private static MainActivity myTab() throws InterruptedException {
		MainActivity main = AppDriver.launchUntil(MainActivity.class);
		// Switches the main activity to the My tab.
		main.findViewById(R.id.rl_my).performClick();
		AppDriver.idle();
		return main;
	}

	/** The app from its start, logged in through the login screen, on the My tab. */
	public static MainActivity loggedIn(String account, String password) throws InterruptedException {
		MainActivity main = myTab();
		logIn(open(my(main, R.id.iv_header), LoginActivity.class), account, password);
		// logIn only waits for the login screen to finish, so this also waits for the current user
		// to be set.
		waitFor(() -> User.getCurrent() != null);
		return main;
	}

	private static View my(MainActivity main, int id) {
		// Searches the main activity's fragments for the My tab and fails with an AssertionError
		// if it is not among them.
		for (Fragment fragment : main.getFragmentManager().getFragments()) {
			if (fragment instanceof MyFragment) {
				return fragment.getView().findViewById(id);
			}
		}
		throw new AssertionError("the My tab is not shown");
	}

	/** Taps the view and returns the screen it opened. */
	private static <T extends Activity> T open(View view, Class<T> type) throws InterruptedException {
		view.performClick();
		AppDriver.idle();
		// The activity the tap started, taken from AppDriver after idling.
		Activity next = AppDriver.startNext();
		assertTrue("opened " + next, type.isInstance(next));
		return type.cast(next);
	}

	/** Android hands the finished screen's result to the screen that started it. */
	private static void returnTo(Activity caller, Activity finished) throws InterruptedException {
		waitFor(finished::isFinishing);
		// Passes the finished screen's intent, result code and result data to the caller, as
		// Android would when returning.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		AppDriver.idle();
	}

	private static void tapLogin(LoginActivity login, String account, String password) {
		// Clears earlier toasts so that waitForToast only sees toasts caused by this tap.
		ShadowToast.reset();
		type(login, R.id.et_account, account);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
	}

	private static void logIn(LoginActivity login, String account, String password) throws InterruptedException {
		tapLogin(login, account, password);
		// The login screen finishes only when the login succeeds. A failed login makes this wait
		// fail with "not reached in time".
		waitFor(login::isFinishing);
	}

	private static void type(Activity activity, int id, String text) {
		type(activity.getWindow().getDecorView(), id, text);
	}

	private static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	private static int rows(ListView list) {
		// Counts only data rows: for example, 12 adapter entries with one header and one footer
		// give 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The code the backend stand-in printed for the phone and SMS type, as a person would read it. */
	private String smsCode(String phone, String type) throws InterruptedException {
		// The pattern captures the six-digit code after the given phone and type in the lines the
		// backend printed.
		Pattern sms = Pattern.compile("SMS to " + phone + " \\(type " + type + "\\): code (\\d{6})");
		waitFor(() -> sms.matcher(new String(console.toByteArray(), StandardCharsets.UTF_8)).find());
		// Keeps the last match, so a later code for the same phone and type wins over an earlier
		// one.
		Matcher m = sms.matcher(new String(console.toByteArray(), StandardCharsets.UTF_8));
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	private static void waitForToast(String text) throws InterruptedException {
		// Only the latest toast is compared. The reset afterwards keeps the next wait from
		// matching the same toast again.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 idle rounds with no sleep between them, unlike SessionJobsTest.idleUntil.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			AppDriver.idle();
		}
		assertTrue("not reached in time", done.getAsBoolean());
	}
}
