/*
 * Tests the live room in HostLiveActivity from both sides. The host signs in through
 * HostLoginActivity and goes on the air; the viewer 小明 enters from the home page's JavaScript
 * bridge. The test plays the other side of each exchange itself: it posts forms to the backend as
 * another device would, and it sends chat texts and room commands through TIMManager.actAs under
 * the other user's id. Before each test it clears the statics and singletons of the Tencent
 * managers, LiveRoomState, UserSession and HostLiveActivity, since they carry over between tests
 * in one run. All waits go through idleUntil, which advances the main looper and real time
 * together.
 */
package com.brabefen.mrstudio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.backend.BackendStandIn;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.room.ChatMessageCenter;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.activity2.ChatInputDialogFragment;
import com.brabefen.mrstudio.activity2.HomeFragment;
import com.brabefen.mrstudio.adapter.ChatMessageAdapter;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.widget.LiveFansDialog;
import com.brabefen.mrstudio.model.Login;
import com.brabefen.mrstudio.model.Option;
import com.brabefen.mrstudio.model.User;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.livesdk.ILVCustomCmd;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVText;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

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

/** The live room's jobs, host and viewer, against the backend stand-in and the Tencent stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

	private BackendStandIn backend;

	@Before
	public void start() throws Exception {
		backend = AppDriver.startBackend();
		// 阿花's programme is on the air in the seed: her last show ends before each test.
		post("http://live-api.example:8989/live/reportMember", "roomNum=6001&userId=20001&operateType=2");
		// Static state outlives an app start here; a fresh process would have none of it.
		MainActivity.isRunning = false;
		BaseApplication.getInstance().logout();
		// Host, UserSession, LiveRoomState and ChatMessageCenter keep state in statics or
		// singletons. Each is cleared so that a room joined, a role held or an observer added in
		// one test does not reach the next.
		Host.clearInstance();
		UserSession.getInstance().setIdStatus(0);
		UserSession.getInstance().setCreateRoom(false);
		LiveRoomState.setHostId(null);
		LiveRoomState.setChatRoomId(null);
		LiveRoomState.setProgramId(null);
		LiveRoomState.setRoomNum(-1);
		ChatMessageCenter.getInstance().deleteObservers();
		// Logs out of the live service with no callback, so each test signs in again from scratch.
		ILiveLoginManager.getInstance().iLiveLogout(null);
		// isPushing is a private static field, which is why reflection is used and setBoolean
		// takes a null receiver.
		Field pushing = HostLiveActivity.class.getDeclaredField("isPushing");
		pushing.setAccessible(true);
		pushing.setBoolean(null, false);
	}

	@After
	public void stop() {
		// Destroys the screens the test left, including any live room still open, then stops the
		// backend.
		AppDriver.stopBackend(backend);
	}

	/** Idles until the condition holds, at most about ten seconds. */
	private static void idleUntil(String what, BooleanSupplier done) throws InterruptedException {
		// Polls up to 1000 times, each poll advancing 10 ms of looper clock and sleeping 10 ms, so
		// at least ten seconds of real time pass before the final assert names what was not seen.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			AppDriver.idle();
		}
		assertTrue("not seen: " + what, done.getAsBoolean());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A call another user's device makes to the backend (form POST through the proxy), answered as JSON. */
	private JSONObject post(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// For a status of 400 or more, getInputStream throws, so a refused call fails the test
		// instead of returning its JSON.
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The host signs in through the second launcher entry and is shown the room's start form. */
	private HostLiveActivity hostLogsIn(String account, String password) throws Exception {
		// The intent is built like the launcher's but names HostLoginActivity as its class.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), HostLoginActivity.class);
		HostLoginActivity login = Robolectric.buildActivity(HostLoginActivity.class, main).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// launchUntil follows what the login click starts, idling while the backend answers, until
		// HostLiveActivity is created.
		return AppDriver.launchUntil(HostLiveActivity.class, login);
	}

	/** The viewer's app starts with a saved login and is signed in to the live service. */
	private MainActivity viewerStarts() throws Exception {
		Login login = new Login();
		login.setType(Login.TYPE_PHONE);
		login.setAccount("13800000001");
		login.setPassword("123456");
		login.save(RuntimeEnvironment.getApplication());
		MainActivity main = AppDriver.launchUntil(MainActivity.class);
		// The app's user alone is not enough: the wait also needs TIMManager's login user to be
		// 10001 before a room is opened.
		idleUntil("the login", () -> User.getCurrent() != null && "10001".equals(TIMManager.getInstance().getLoginUser()));
		return main;
	}

	/** The home page's bridge opens the live programme, as its page does with jumpLiveActivity. */
	private HostLiveActivity openFromHome(MainActivity main, String name, String hostId, String roomNum, String summary, String programId) throws Exception {
		// homeFragment is private in MainActivity, so reflection reads it. JsInterface is an inner
		// class, so it needs that HomeFragment as its enclosing instance.
		Field field = MainActivity.class.getDeclaredField("homeFragment");
		field.setAccessible(true);
		HomeFragment home = (HomeFragment) field.get(main);
		// The helper's arguments go through in the same order, with an empty string in the fifth
		// place.
		home.new JsInterface().jumpLiveActivity(name, hostId, roomNum, summary, "", programId);
		// The bridge only requests the activity; launchUntil builds it, starting from main as the
		// shown screen.
		return AppDriver.launchUntil(HostLiveActivity.class, main);
	}

	/** The host's device keeps the host's room on the air. */
	private void hostOnAir(String roomNum) throws Exception {
		// Posts one heartbeat for the room. Tests call this before the viewer opens a room that
		// must be on the air.
		post("http://live-api.example:8989/live/heartbeat", "roomNum=" + roomNum + "&role=1");
	}

	private static List<String> chat(HostLiveActivity live) {
		List<String> lines = new ArrayList<String>();
		try {
			// the adapter hands out no items, so its message list is read
			Field field = ChatMessageAdapter.class.getDeclaredField("messages");
			field.setAccessible(true);
			// Each message is an Option whose key and label are joined with a colon, giving lines
			// such as 主播阿花:欢迎大家 for the tests to look for.
			for (Object option : (List<?>) field.get(((ListView) live.findViewById(R.id.lv_chat)).getAdapter())) {
				lines.add(((Option) option).getKey() + ":" + ((Option) option).getLabel());
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return lines;
	}

	/** A text the other user's device sends to the room's group. */
	private static void sendText(String userId, String nickName, String groupId, String text) {
		// actAs runs the block under the other user's id and nickname, so the message goes out as
		// theirs. The group id is the host's id in these tests, for example 20001.
		TIMManager.getInstance().actAs(userId, nickName, () -> {
			TIMMessage message = new TIMMessage();
			TIMTextElem elem = new TIMTextElem();
			elem.setText(text);
			message.addElement(elem);
			TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId).sendMessage(message, null);
		});
	}

	/** A room command the other user's device sends, to the group or (eC2CMsg) to one user. */
	private static void sendCmd(String userId, String nickName, ILVText.ILVTextType type, String destId, int cmd, String param) {
		// The send uses a null callback, so nothing waits on its outcome; callers check the app's
		// reaction afterwards with idleUntil.
		TIMManager.getInstance().actAs(userId, nickName, () -> {
			ILVCustomCmd command = new ILVCustomCmd();
			command.setCmd(cmd);
			command.setParam(param);
			command.setType(type);
			command.setDestId(destId);
			ILVLiveManager.getInstance().sendCustomCmd(command, null);
		});
	}

	@Test
	public void viewerJoinsAFreeLiveRoomAndChats() throws Exception {
		// The host's heartbeat for room 6001 comes before the viewer opens it, so the room is on
		// the air when joined.
		hostOnAir("6001");
		MainActivity main = viewerStarts();
		HostLiveActivity live = openFromHome(main, "阿花的直播间", "20001", "6001", "每晚八点唱歌聊天", "501");
		idleUntil("the room joined", () -> ILiveRoomManager.getInstance().isEnterRoom());
		// The room joined must be 6001, the room number passed through the bridge.
		assertEquals(6001, ILiveRoomManager.getInstance().getRoomId());
		assertEquals("阿花的直播间", text(live, R.id.et_title));
		assertTrue(live.findViewById(R.id.button_bar).isShown());
		// Once joined, the viewer must be the programme's one online member as the backend counts
		// it.
		assertEquals(1, post("http://studio-api.example:8989/user/getLiveOnlineNum", "programId=501").getInt("data"));

		// the host speaks
		sendText("20001", "主播阿花", "20001", "欢迎大家");
		idleUntil("the host's text", () -> chat(live).contains("主播阿花:欢迎大家"));

		// the viewer speaks: once in the list
		EditText field = chatInput(live);
		send(field, "主播好");
		// Only the text after the colon is matched; the line's key is not checked.
		idleUntil("the viewer's text", () -> chat(live).toString().contains(":主播好"));
		// Fifty more idles give any second copy of the message time to arrive before counting, and
		// exactly one line may end with 主播好.
		for (int i = 0; i < 50; i++) {
			AppDriver.idle();
		}
		assertEquals(1, chat(live).stream().filter(line -> line.endsWith(":主播好")).count());
	}

	/** The viewer's app is in the free room of 阿花 (programme 501, room 6001), on the air. */
	private HostLiveActivity viewerInRoom501() throws Exception {
		// Puts the host on the air first, then opens room 6001 through the bridge and waits until
		// the room manager reports it entered.
		hostOnAir("6001");
		HostLiveActivity live = openFromHome(viewerStarts(), "阿花的直播间", "20001", "6001", "每晚八点唱歌聊天", "501");
		idleUntil("the room joined", () -> ILiveRoomManager.getInstance().isEnterRoom());
		return live;
	}

	/** The host is in the room, pushing, with the title given. */
	private HostLiveActivity hostGoesLive() throws Exception {
		// Signs in as host account 13900000002 and waits for the start form to show the host's
		// programme title loaded from the backend; tv_start then opens the room.
		HostLiveActivity live = hostLogsIn("13900000002", "host123");
		idleUntil("the programme in the start form", () -> "阿花的直播间".equals(text(live, R.id.et_title)));
		live.findViewById(R.id.tv_start).performClick();
		// Both conditions are needed: the room entered and HostLiveActivity's static push flag
		// set.
		idleUntil("the push", () -> ILiveRoomManager.getInstance().isEnterRoom() && isPushing());
		return live;
	}

	/** Opens the room's chat input and returns its text field. */
	private static EditText chatInput(HostLiveActivity live) throws InterruptedException {
		// iv_input_text opens a dialog fragment tagged chat, and one idle lets the fragment
		// transaction run so findFragmentByTag can find it.
		live.findViewById(R.id.iv_input_text).performClick();
		AppDriver.idle();
		ChatInputDialogFragment input = (ChatInputDialogFragment) live.getSupportFragmentManager().findFragmentByTag("chat");
		return (EditText) input.getView().findViewById(R.id.input_message);
	}

	/** Types the text in the chat input and taps send. */
	private static void send(EditText field, String text) {
		field.setText(text);
		// The send button lives in the dialog's window, so it is looked up from the field's root
		// view rather than from the activity.
		field.getRootView().findViewById(R.id.confrim_btn).performClick();
	}

	private static Dialog dialogShowing(String what) throws InterruptedException {
		// getLatestDialog is null until some dialog has been created, hence the null check before
		// isShowing.
		idleUntil(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void viewerSendsAGiftThatTheBalancePays() throws Exception {
		HostLiveActivity live = viewerInRoom501();
		live.findViewById(R.id.iv_gift).performClick();
		Dialog gifts = dialogShowing("the gift panel");
		GridView grid = (GridView) gifts.findViewById(R.id.gv_gift);
		// The panel fills from the backend: three gifts and a balance of 88.5.
		idleUntil("the gifts and the balance", () -> grid.getAdapter().getCount() == 3
				&& "88.5".equals(((TextView) gifts.findViewById(R.id.tv_gold)).getText().toString()));

		// a car costs 100: too much
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.ll_main).performClick();
		gifts.findViewById(R.id.tv_send).performClick();
		idleUntil("the refusal", () -> "余额不足，请先充值".equals(latestToast()));

		// ten roses cost 20
		live.findViewById(R.id.iv_gift).performClick();
		// getView with a null convert view builds a new row for position 0 instead of reading a
		// row on screen; clicking its ll_main picks that gift.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_main).performClick();
		((Spinner) gifts.findViewById(R.id.sp_count)).setSelection(1);
		// Spinner position 1 is the count the chat line confirms as 10. Ten roses cost 20, so the
		// balance should go from 88.5 to 68.5.
		gifts.findViewById(R.id.tv_send).performClick();
		idleUntil("the gift in the chat", () -> chat(live).contains("小明:赠送了10个玫瑰"));
		// The gift must show among the room's visible texts as well as in the chat list.
		assertTrue(AppDriver.waitForText(live, "送出玫瑰"));
		// The panel is opened again, and the same dialog object from the first opening is read;
		// its balance text must reach 68.5.
		live.findViewById(R.id.iv_gift).performClick();
		idleUntil("the balance", () -> "68.5".equals(((TextView) gifts.findViewById(R.id.tv_gold)).getText().toString()));
	}

	@Test
	public void hostSeesTheViewersChatAndGiftAndMutesTheRoom() throws Exception {
		HostLiveActivity live = hostGoesLive();
		// The viewer's text goes to group 20001, the room's group, under 小明's id 10001.
		sendText("10001", "小明", "20001", "阿花晚上好");
		idleUntil("the viewer's text", () -> chat(live).contains("小明:阿花晚上好"));
		// A group command numbered 2301 whose JSON parameter names the sender, gift and count; the
		// chat must turn it into the line 小明:赠送了1个跑车.
		sendCmd("10001", "小明", ILVText.ILVTextType.eGroupMsg, "20001", 2301,
				"{\"type\":\"5\",\"nickName\":\"小明\",\"userLevel\":\"3\",\"count\":\"1\",\"giftName\":\"跑车\",\"giftId\":\"2\"}");
		idleUntil("the viewer's gift", () -> chat(live).contains("小明:赠送了1个跑车"));
		assertTrue(AppDriver.waitForText(live, "送出跑车"));

		// iv_ban mutes the whole room. The chat gets a notice line, and the backend then reports
		// programme 501's isAllShutUp as 1.
		live.findViewById(R.id.iv_ban).performClick();
		idleUntil("the mute", () -> chat(live).contains(":主播已开启禁言模式！"));
		assertEquals(1, post("http://api.example:8989/host/queryOneProgram", "programId=501").getJSONObject("data").getInt("isAllShutUp"));
	}

	@Test
	public void viewerChatIsCheckedAndStoppedByMuteAll() throws Exception {
		HostLiveActivity live = viewerInRoom501();
		EditText field = chatInput(live);
		// An empty message is refused with a toast at once, with no idling, so nothing reaches the
		// backend or the group.
		send(field, "");
		assertEquals("不能输入为空", latestToast());
		// A message containing a word the app's check flags is refused, and the input field is
		// cleared.
		send(field, "一起来赌博");
		assertEquals("聊天内容包含敏感词汇", latestToast());
		assertEquals("", field.getText().toString());
		// One idle lets anything queued reach the chat list, which must still lack the flagged
		// word.
		AppDriver.idle();
		assertFalse(chat(live).toString().contains("赌博"));

		// the host's device mutes the room; the room's programme is reloaded every ten seconds
		post("http://api.service.example:8989//live/muteAll", "programId=501");
		// Moving the looper clock 11 s passes the ten-second reload, so the reload reads the muted
		// programme; idleUntil then lets its reply land.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		idleUntil("the mute", () -> chat(live).contains(":主播已开启禁言模式！"));
		// Once muted, opening the chat input is refused with a toast.
		live.findViewById(R.id.iv_input_text).performClick();
		assertEquals("您没有发言权限！", latestToast());
	}

	@Test
	public void hostLoginRefusesAWrongPasswordAndEmptyFields() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), HostLoginActivity.class);
		// The host login screen, opened from its launcher intent, is tried in three steps: empty
		// account, empty password, then a wrong password.
		HostLoginActivity login = Robolectric.buildActivity(HostLoginActivity.class, main).setup().get();
		EditText account = (EditText) login.findViewById(R.id.et_account);
		EditText password = (EditText) login.findViewById(R.id.et_password);
		account.setText("");
		password.setText("");
		// Empty fields are checked on the device, so the toast is there at once, with no idling.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入账号", latestToast());
		account.setText("13900000002");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", latestToast());
		password.setText("wrong1");
		login.findViewById(R.id.btn_login).performClick();
		// Only the wrong password reaches the backend, so its refusal is waited for. The wait
		// dialog must be hidden afterwards, and no screen may have been started.
		idleUntil("the refusal", () -> "登录载入中，滴，对不起，主持人名牌失效，再来一次".equals(latestToast()));
		assertFalse("the wait dialog is gone", ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void paidLiveRoomWithoutAPurchaseAsksToPayAndDoesNotPlay() throws Exception {
		// Programme 506 in room 6002 is paid, and per the test's name 小明 has not bought it. The
		// app must show a reminder dialog instead of entering the room, with the screen still
		// open.
		hostOnAir("6002");
		HostLiveActivity live = openFromHome(viewerStarts(), "老王的厨房直播", "20002", "6002", "边做边聊", "506");
		Dialog pay = dialogShowing("the pay reminder");
		assertTrue(AppDriver.visibleTexts(pay.getWindow().getDecorView()).contains("打个赏吧，我要买个好点的话筒！"));
		assertFalse(ILiveRoomManager.getInstance().isEnterRoom());
		assertFalse(live.isFinishing());
	}

	/** Another viewer's device signs in (小明, 10001) and enters the room: its session token. */
	private String remoteViewerEnters(String roomNum, String programId) throws Exception {
		// Signs 小明 in from a second device through userLogin and takes the session token from
		// data.token. verifyUserPrivilege with that token then enters the programme as that
		// device.
		String token = post("http://service.example:8989/user/userLogin", "userName=13800000001&passwd=E1DB6F0379E148A24BE84916D1457BD0")
				.getJSONObject("data").getString("token");
		post("http://media.example:8989/live/verifyUserPrivilege", "programId=" + programId + "&token=" + token);
		return token;
	}

	/** The row of the member in the role popup the host opened. */
	private static View memberRow(String nickName) throws InterruptedException {
		// The host's iv_role click opens a popup holding a RecyclerView of members, read here from
		// the application's latest popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		RecyclerView list = (RecyclerView) popup.getContentView().findViewById(R.id.recycler_role);
		// Rows bind after the member list loads, so the search repeats inside idleUntil until an
		// attached row shows the name. It then runs once more to return that row.
		idleUntil("the member " + nickName, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (AppDriver.visibleTexts(list.getChildAt(i)).contains(nickName)) {
					return true;
				}
			}
			return false;
		});
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppDriver.visibleTexts(list.getChildAt(i)).contains(nickName)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(nickName);
	}

	@Test
	public void hostMutesAndKicksAViewer() throws Exception {
		HostLiveActivity live = hostGoesLive();
		// The remote viewer's token is kept so its rights can be asked of the backend after each
		// action.
		String token = remoteViewerEnters("6001", "501");
		// The viewer must be in the host screen's member list, by uid 10001, before the popup can
		// show them.
		idleUntil("the viewer in the member list", () -> live.getMemberList().stream().anyMatch(m -> "10001".equals(m.getUid())));

		live.findViewById(R.id.iv_role).performClick();
		memberRow("小明").findViewById(R.id.tv_operate_mute).performClick();
		idleUntil("the mute", () -> "禁言成功".equals(latestToast()));
		// After the mute, the same privilege check must answer with code 12010; after the kick
		// below, with 10004.
		assertEquals("12010", post("http://media.example:8989/live/verifyUserPrivilege", "programId=501&token=" + token).getString("code"));

		live.findViewById(R.id.iv_role).performClick();
		memberRow("小明").findViewById(R.id.tv_operate_role).performClick();
		idleUntil("the kick", () -> "该成员被踢出房间".equals(latestToast()));
		assertEquals("10004", post("http://media.example:8989/live/verifyUserPrivilege", "programId=501&token=" + token).getString("code"));
		// The kicked viewer must also drop out of the host's member list.
		idleUntil("the member list without the viewer", () -> live.getMemberList().stream().noneMatch(m -> "10001".equals(m.getUid())));
	}

	@Test
	public void kickedViewerLeavesAndIsRefusedOnReturning() throws Exception {
		HostLiveActivity live = viewerInRoom501();
		// the host's device kicks the viewer and tells the room
		post("http://live.example:8989/live/kickOut", "roomNum=6001&kickOutUserId=10001");
		// A group command numbered 2303 carries the kicked user's id, name and group. The viewer's
		// app must finish the room and show the kick toast.
		sendCmd("20001", "主播阿花", ILVText.ILVTextType.eGroupMsg, "20001", 2303, "{\"userId\":\"10001\",\"nickName\":\"小明\",\"groupId\":\"20001\"}");
		idleUntil("the viewer put out", () -> live.isFinishing() && "你被管理员踢出了房间".equals(latestToast()));
		// The kick also leaves a line from 系统管理员 in the chat.
		assertTrue(chat(live).contains("系统管理员:小明被管理员踢出房间"));

		// A new MainActivity is built straight away rather than launched, and the bridge is used
		// again from it.
		MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class).setup().get();
		HostLiveActivity again = openFromHome(main, "阿花的直播间", "20001", "6001", "每晚八点唱歌聊天", "501");
		// Re-entry must be refused: the new screen finishes with the blacklist toast, and the
		// programme counts no online viewers.
		idleUntil("the refusal", () -> again.isFinishing() && "你已被列入房间黑名单".equals(latestToast()));
		assertEquals(0, post("http://studio-api.example:8989/user/getLiveOnlineNum", "programId=501").getInt("data"));
	}

	@Test
	public void kickedViewerLeavesThoughTheChatGroupCannotBeQuit() throws Exception {
		HostLiveActivity live = viewerInRoom501();
		sendCmd("20001", "主播阿花", ILVText.ILVTextType.eGroupMsg, "20001", 2303, "{\"userId\":\"10001\",\"nickName\":\"小明\",\"groupId\":\"20001\"}");
		// the viewer is out of the chat group before the kick is read, so quitting it fails
		TIMGroupManager.getInstance().quitGroup("20001", null);
		// The viewer must still leave and show the kick toast even though its own quit of the
		// group fails.
		idleUntil("the viewer put out", () -> live.isFinishing() && "你被管理员踢出了房间".equals(latestToast()));
	}

	/**
	 * Returns the view with this id from the latest popup window, which is the one the previous
	 * click opened.
	 */
	private static View popupView(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	@Test
	public void hostAcceptsThenRefusesAViewersLinkRequest() throws Exception {
		HostLiveActivity live = hostGoesLive();
		// The same form names host 20001, room 6001 and applicant 10001, for the application here
		// and for finishPublish below.
		String apply = "tvUserId=20001&roomId=6001&userId=10001";
		post("http://videochat.example:8989/videoChat/startToPlay", apply);
		// With the application held by the backend, a group command numbered 2307 must be followed
		// by the badge reading 1 and showing.
		sendCmd("10001", "小明", ILVText.ILVTextType.eGroupMsg, "20001", 2307, "");
		idleUntil("the queue badge", () -> "1".equals(text(live, R.id.link_num)) && live.findViewById(R.id.link_num).isShown());

		live.findViewById(R.id.iv_linkmic).performClick();
		ListView queue = (ListView) popupView(R.id.list);
		idleUntil("the applicant", () -> queue.getAdapter().getCount() == 1);
		// The applicant's row is built fresh from the adapter, so its buttons can be clicked
		// without the list being laid out.
		View row = queue.getAdapter().getView(0, null, queue);
		assertEquals("小明", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// Accepting closes the popup. The backend's queue is then empty, and finishPublish lists
		// 10001 as the linked user.
		row.findViewById(R.id.iv_yes).performClick();
		idleUntil("the queue answered", () -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(0, post("http://videochat.example:8989/videoChat/pullVideoChatList", "tvUserId=20001&roomId=6001").getJSONArray("data").length());
		assertEquals("[\"10001\"]", post("http://videochat.example:8989/videoChat/finishPublish", apply).getJSONArray("data").toString());

		// the linked viewer's device tells the host it is on the video
		sendCmd("10001", "小明", ILVText.ILVTextType.eC2CMsg, "20001", 2051, "");
		// invite_views must show once the linked viewer's direct command to 20001 arrives.
		idleUntil("the link shown", () -> live.findViewById(R.id.invite_views).isShown());

		// the viewer hangs up, then applies again and is refused
		post("http://videochat.example:8989/videoChat/disconnectChat", "tvUserId=20001&userId=10001");
		// After the hang-up, the same application is posted again and followed by 2307. Refusing
		// it with iv_no must also empty the queue, and finishPublish with no user id returns an
		// empty array.
		post("http://videochat.example:8989/videoChat/startToPlay", apply);
		sendCmd("10001", "小明", ILVText.ILVTextType.eGroupMsg, "20001", 2307, "");
		idleUntil("the queue badge", () -> live.findViewById(R.id.link_num).isShown());
		live.findViewById(R.id.iv_linkmic).performClick();
		ListView queue2 = (ListView) popupView(R.id.list);
		idleUntil("the applicant", () -> queue2.getAdapter().getCount() == 1);
		queue2.getAdapter().getView(0, null, queue2).findViewById(R.id.iv_no).performClick();
		idleUntil("the queue answered", () -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(0, post("http://videochat.example:8989/videoChat/pullVideoChatList", "tvUserId=20001&roomId=6001").getJSONArray("data").length());
		assertEquals("[]", post("http://videochat.example:8989/videoChat/finishPublish", "tvUserId=20001&roomId=6001&userId=").getJSONArray("data").toString());
	}

	@Test
	public void viewerLinksWithTheHostHangsUpAndIsRefused() throws Exception {
		HostLiveActivity live = viewerInRoom501();
		// On the viewer's side, iv_linkmic opens a popup whose tv_linkmic sends the application.
		live.findViewById(R.id.iv_linkmic).performClick();
		popupView(R.id.tv_linkmic).performClick();
		idleUntil("the application", () -> "申请连麦发送成功".equals(latestToast()));
		// The waiting slot invite_view0 must show, tagged with the viewer's id 10001.
		idleUntil("the queue shown", () -> live.findViewById(R.id.invite_view0).isShown() && "10001".equals(live.findViewById(R.id.invite_view0).getTag()));

		// the host's side accepts: the viewer signs the link and goes on the video
		post("http://videochat.example:8989/videoChat/launchChat", "tvUserId=20001&roomId=6001&userId=10001&reply=y");
		// launchChat with reply=y records the acceptance. A direct command numbered 2308 to 10001,
		// with 6001 as its parameter, must then bring the viewer's UserSession id status to 2.
		sendCmd("20001", "主播阿花", ILVText.ILVTextType.eC2CMsg, "10001", 2308, "6001");
		idleUntil("on the video", () -> UserSession.getInstance().getIdStatus() == 2);

		// the host hangs up
		post("http://videochat.example:8989/videoChat/disconnectChat", "tvUserId=20001&userId=20001");
		// After the host's disconnect, a group command numbered 2050 naming 10001 must bring the
		// id status back to 0 and tag iv_linkmic with TRUE.
		sendCmd("20001", "主播阿花", ILVText.ILVTextType.eGroupMsg, "20001", 2050, "10001");
		idleUntil("off the video", () -> UserSession.getInstance().getIdStatus() == 0 && Boolean.TRUE.equals(live.findViewById(R.id.iv_linkmic).getTag()));

		// a new application is refused, and the room is full
		live.findViewById(R.id.iv_linkmic).performClick();
		popupView(R.id.tv_linkmic).performClick();
		idleUntil("the application", () -> live.findViewById(R.id.invite_view0).isShown());
		// A second application, answered with reply=n and a 2308 carrying n, must end in the 拒绝连麦
		// toast with the slot hidden.
		post("http://videochat.example:8989/videoChat/launchChat", "tvUserId=20001&roomId=6001&userId=10001&reply=n");
		sendCmd("20001", "主播阿花", ILVText.ILVTextType.eC2CMsg, "10001", 2308, "n");
		idleUntil("the refusal", () -> "拒绝连麦".equals(latestToast()) && !live.findViewById(R.id.invite_view0).isShown());
		// Direct commands numbered 1802 and 1803 must each show their own notice; the second
		// notice starts with the host id 20001.
		sendCmd("20001", "主播阿花", ILVText.ILVTextType.eC2CMsg, "10001", 1802, "");
		idleUntil("the refusal notice", () -> "对方拒绝了您的连麦请求".equals(latestToast()));
		sendCmd("20001", "主播阿花", ILVText.ILVTextType.eC2CMsg, "10001", 1803, "");
		idleUntil("the limit notice", () -> "20001连麦人数已达上限".equals(latestToast()));
	}

	@Test
	public void viewerSharesTheRoom() throws Exception {
		HostLiveActivity live = viewerInRoom501();
		live.findViewById(R.id.iv_share).performClick();
		// Each poll posts queryOneProgram until programme 501's shareCount is 6. The checked
		// exception is wrapped because a BooleanSupplier cannot throw one.
		idleUntil("the share counted", () -> {
			try {
				return post("http://api.example:8989/host/queryOneProgram", "programId=501").getJSONObject("data").getInt("shareCount") == 6;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void viewerOpensAndClosesTheQuestionPage() throws Exception {
		HostLiveActivity live = viewerInRoom501();
		// The question button fills fragment_content with a page whose WebView loads the ask URL.
		live.findViewById(R.id.iv_ask).performClick();
		AppDriver.idle();
		View container = live.findViewById(R.id.fragment_content);
		assertTrue(container.isShown());
		WebView page = (WebView) container.findViewById(R.id.wv_quest);
		assertEquals("https://app.example/h5/quest/index.html#/ask", shadowOf(page).getLastLoadedUrl());
		// Closing must hide the container and also remove the WebView, so findViewById finds no
		// wv_quest afterwards.
		container.findViewById(R.id.iv_close).performClick();
		AppDriver.idle();
		assertFalse(container.isShown());
		assertEquals(null, live.findViewById(R.id.wv_quest));

		// opened again and left by back: the page goes as well
		live.findViewById(R.id.iv_ask).performClick();
		AppDriver.idle();
		// Pressing back while the page is open must give the same result as the close button.
		live.onBackPressed();
		AppDriver.idle();
		assertFalse(container.isShown());
		assertEquals(null, live.findViewById(R.id.wv_quest));
	}

	/** A picture file of the size given, as the gallery or the crop screen would leave it. */
	private static File picture(File file, int width, int height) throws Exception {
		// Writes a plain PNG in one colour at full quality. Parent directories are created first,
		// since the target folder may not exist.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 60, 60));
		file.getParentFile().mkdirs();
		try (OutputStream out = new java.io.FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void hostUploadsAPosterThatBecomesTheCover() throws Exception {
		HostLiveActivity live = hostLogsIn("13900000002", "host123");
		idleUntil("the programme in the start form", () -> "阿花的直播间".equals(text(live, R.id.et_title)));
		live.findViewById(R.id.tv_upload).performClick();
		// peek leaves the upload intent in the queue, so startNext below can still build
		// UploadProgramPosterActivity; the intent is kept to send the result back later.
		Intent toUpload = shadowOf(live).peekNextStartedActivityForResult().intent;
		UploadProgramPosterActivity upload = (UploadProgramPosterActivity) AppDriver.startNext();

		// the picker: the gallery hands a picture, the crop screen writes its output
		upload.findViewById(R.id.uiv_program_poster).performClick();
		Dialog picker = dialogShowing("the picker");
		((ViewGroup) picker.findViewById(R.id.ll_content)).getChildAt(0).performClick();
		// The picker's first entry starts a gallery request for a result, and its intent is kept
		// so the test can answer it.
		Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
		// The gallery's answer is a 1600 by 1200 PNG in the app's files dir, handed back as a file
		// URI.
		File chosen = picture(new File(upload.getFilesDir(), "chosen.png"), 1600, 1200);
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		// The gallery result makes the app ask for the system crop action, with an output URI in
		// EXTRA_OUTPUT.
		Intent crop = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop output is written at four times the outputX and outputY the app asked for, yet
		// the served picture below must still be no wider than 1280.
		picture(new File(output.getPath()), crop.getIntExtra("outputX", 0) * 4, crop.getIntExtra("outputY", 0) * 4);
		shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, null);
		// The poster counts as shown once its ImageView holds a BitmapDrawable.
		idleUntil("the cropped poster", () -> ((ImageView) upload.findViewById(R.id.uiv_program_poster)).getDrawable() instanceof BitmapDrawable);

		upload.findViewById(R.id.tv_upload).performClick();
		idleUntil("the upload", () -> upload.isFinishing());
		// The upload finishes its screen with posterUrl in the result. The test delivers that
		// result to the live screen with receiveResult, and the live room's cover must become the
		// same URL.
		String url = shadowOf(upload).getResultIntent().getStringExtra("posterUrl");
		shadowOf(live).receiveResult(toUpload, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
		assertEquals(url, LiveRoomState.getCover());

		// The URL is fetched through the same proxy, and the served image must decode to a width
		// above 0 and at most 1280.
		HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = get.getInputStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertTrue(served.getWidth() <= 1280 && served.getWidth() > 0);
		}
	}

	@Test
	public void hostLeavingBeforeThePushStartsStopsTrying() throws Exception {
		HostLiveActivity live = hostLogsIn("13900000002", "host123");
		idleUntil("the programme in the start form", () -> "阿花的直播间".equals(text(live, R.id.et_title)));
		// tv_start opens the room, and the chat notice 开启视频直播 marks that it is open.
		live.findViewById(R.id.tv_start).performClick();
		idleUntil("the room opened", () -> chat(live).contains(":开启视频直播"));
		live.onBackPressed();
		assertFalse(ILiveRoomManager.getInstance().isEnterRoom());
		// the push was asked for 1.5 s after the room opened, when the room is gone
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two seconds of looper clock run past the 1.5 s delay, so the delayed push request has
		// had its turn, and the flag must still be false.
		assertTrue(live.isFinishing());
		assertFalse(isPushing());
	}

	@Test
	public void viewerSwipesOnToTheNextRoomOnTheAir() throws Exception {
		// A second room, 6002, is put on the air so there is a next room to swipe to.
		hostOnAir("6002");
		HostLiveActivity live = viewerInRoom501();
		idleUntil("the room's views", () -> live.findViewById(R.id.button_bar).isShown());
		View video = live.findViewById(R.id.rpv_pusher);
		long t = SystemClock.uptimeMillis();
		// An upward swipe on the video view from y 900 to y 300 in 40 ms, with the same down time
		// across all three events.
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 900, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 600, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 300, 0));
		// The app must leave 6001 and enter 6002, after which LiveRoomState names its host as
		// 20002.
		idleUntil("the next room", () -> ILiveRoomManager.getInstance().isEnterRoom() && ILiveRoomManager.getInstance().getRoomId() == 6002);
		assertEquals("20002", LiveRoomState.getHostId());
	}

	@Test
	public void theHostsFansListShowsWhoGaveGifts() throws Exception {
		HostLiveActivity live = viewerInRoom501();
		live.findViewById(R.id.iv_gift).performClick();
		Dialog gifts = dialogShowing("the gift panel");
		GridView grid = (GridView) gifts.findViewById(R.id.gv_gift);
		idleUntil("the gifts", () -> grid.getAdapter().getCount() == 3);
		// Ten roses are sent as in the gift test, adding 20 to what 小明 has given.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_main).performClick();
		((Spinner) gifts.findViewById(R.id.sp_count)).setSelection(1);
		gifts.findViewById(R.id.tv_send).performClick();
		idleUntil("the gift in the chat", () -> chat(live).contains("小明:赠送了10个玫瑰"));
		live.onBackPressed();
		// Android destroys the room it has left, which forgets the room's host
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(live);

		// 阿花's recorded programme, opened from the home page, has the fans list in its top bar
		MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class).setup().get();
		Field field = MainActivity.class.getDeclaredField("homeFragment");
		field.setAccessible(true);
		((HomeFragment) field.get(main)).new JsInterface().jumpProgramDetailActivity("502");
		ProgramDetailActivity programme = AppDriver.launchUntil(ProgramDetailActivity.class, main);
		// Programme 502 first asks about the mobile network, and yes lets it go on.
		dialogShowing("the mobile network question").findViewById(R.id.btn_yes).performClick();
		// the fans button answers once the programme is loaded into the player
		idleUntil("the fans list", () -> programme.findViewById(R.id.tv_fans).performClick()
				&& ShadowDialog.getLatestDialog() instanceof LiveFansDialog && ShadowDialog.getLatestDialog().isShowing());
		// The dialog checked by the wait, a LiveFansDialog, is the one whose texts are read.
		Dialog fans = ShadowDialog.getLatestDialog();
		idleUntil("the givers", () -> AppDriver.visibleTexts(fans.getWindow().getDecorView()).contains("小明"));
		// most given first: 小红's 130, then 小明's 52.5 given before (the seed's contributions) and 20 now
		List<String> shown = AppDriver.visibleTexts(fans.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.indexOf("小红") < shown.indexOf("小明"));
		// Each giver's amount is the second text after the name in tree order. 小明's 72.5 is 52.5
		// plus the 20 just sent.
		assertEquals(Arrays.asList("130", "72.5"), Arrays.asList(shown.get(shown.indexOf("小红") + 2), shown.get(shown.indexOf("小明") + 2)));
	}

	@Test
	public void viewerMadeAdminGetsTheRoomControls() throws Exception {
		HostLiveActivity live = viewerInRoom501();
		// Before any role change, the viewer has no iv_role control.
		assertFalse(live.findViewById(R.id.iv_role).isShown());
		// the host's device makes the viewer an admin; the room's member list is reloaded every five seconds
		assertEquals("0", post("http://api.example:8989/live/adjustRole", "roomNum=6001&currentUid=20001&adjustUid=10001&adjustRole=3").getString("code"));
		// Within idleUntil's ten seconds, the five-second reload picks up role 3: the role and
		// mute controls appear while the camera switch stays hidden.
		idleUntil("the admin's controls", () -> live.findViewById(R.id.iv_role).isShown() && live.findViewById(R.id.iv_ban).isShown());
		assertFalse(live.findViewById(R.id.iv_camera_switch).isShown());
		// The viewer trying to change its own role must be answered with code 1.
		assertEquals("1", post("http://api.example:8989/live/adjustRole", "roomNum=6001&currentUid=10001&adjustUid=10001&adjustRole=0").getString("code"));
	}

	@Test
	public void hostLogsInGoesLiveAndLeaves() throws Exception {
		HostLiveActivity live = hostLogsIn("13900000002", "host123");
		idleUntil("the programme in the start form", () -> "阿花的直播间".equals(text(live, R.id.et_title)));
		// Before the start, the form ll_start is on screen; the title and summary typed here
		// replace the loaded ones.
		assertTrue(live.findViewById(R.id.ll_start).isShown());
		((EditText) live.findViewById(R.id.et_title)).setText("今晚唱情歌");
		((EditText) live.findViewById(R.id.et_summary)).setText("点歌请刷礼物");
		live.findViewById(R.id.tv_start).performClick();

		idleUntil("the room created", () -> ILiveRoomManager.getInstance().isEnterRoom());
		assertEquals(6001, ILiveRoomManager.getInstance().getRoomId());
		assertFalse(live.findViewById(R.id.ll_start).isShown());
		// The typed title is stored in the hostLogin preferences under livetitle.
		assertEquals("今晚唱情歌", live.getSharedPreferences("hostLogin", Context.MODE_PRIVATE).getString("livetitle", null));
		idleUntil("the push", () -> isPushing());
		// roomsOnAir is searched for the exact text "roomNum":6001 in the backend's room list
		// JSON.
		idleUntil("the programme on the air", () -> roomsOnAir().contains("\"roomNum\":6001"));
		// videoPreprocessor is private, so it is read by reflection while the room is on the air
		// and again after leaving.
		Field filter = HostLiveActivity.class.getDeclaredField("videoPreprocessor");
		filter.setAccessible(true);
		assertNotNull(filter.get(live));

		live.onBackPressed();
		// Back must quit the room and finish the screen, and the backend's list must then drop
		// room 6001.
		idleUntil("the room quit", () -> !ILiveRoomManager.getInstance().isEnterRoom() && live.isFinishing());
		idleUntil("the programme off the air", () -> !roomsOnAir().contains("\"roomNum\":6001"));
		// the beauty filter made on joining is released on leaving, whatever the beauty setting
		assertNull(filter.get(live));
	}

	@Test
	public void hostStartedFromItsOwnEntryChatsWithTheWordsChecked() throws Exception {
		HostLiveActivity live = hostGoesLive();
		EditText field = chatInput(live);
		// The host's own chat input runs the same word check as the viewer's.
		send(field, "一起来赌博");
		assertEquals("聊天内容包含敏感词汇", latestToast());
		send(field, "好的马上来");
		idleUntil("the host's text", () -> chat(live).toString().contains(":好的马上来"));
		live.onBackPressed();
		idleUntil("the room quit", () -> !ILiveRoomManager.getInstance().isEnterRoom() && live.isFinishing());
	}

	/**
	 * Reads HostLiveActivity's private static isPushing. Reflection errors become an
	 * AssertionError so the call fits inside idleUntil's BooleanSupplier.
	 */
	private static boolean isPushing() {
		try {
			java.lang.reflect.Field field = HostLiveActivity.class.getDeclaredField("isPushing");
			field.setAccessible(true);
			return field.getBoolean(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Posts roomList with an empty form and returns the whole JSON reply as text. Any failure
	 * becomes an AssertionError, since the lambdas that call this cannot throw checked exceptions.
	 */
	private String roomsOnAir() {
		try {
			return post("http://live-api.example:8989/live/roomList", "").toString();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
