package com.brabefen.mrstudio.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brabefen.ahstudio.R;
import com.brabefen.backend.BackendStandIn;
import com.brabefen.mrstudio.activity.AppDriver;
import com.brabefen.mrstudio.activity.HostLiveActivity;
import com.brabefen.mrstudio.activity.LauncherActivity;
import com.brabefen.mrstudio.activity.MainActivity;
import com.brabefen.mrstudio.activity.MessageListActivity;
import com.brabefen.mrstudio.activity.ProgramDetailActivity;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.model.Program;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Pushes as the XG SDK hands them to the app's receiver, the notifications they show and where a click leads. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	private BackendStandIn backend;
	private Context context;
	private NotificationManager manager;
	private ShadowNotificationManager notifications;

	@Before
	public void start() throws Exception {
		backend = AppDriver.startBackend();
		MainActivity.isRunning = false;
		BaseApplication.getInstance().logout();
		LiveRoomState.setProgramId("");
		context = RuntimeEnvironment.getApplication();
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications = shadowOf(manager);
	}

	@After
	public void stop() {
		AppDriver.stopBackend(backend);
	}

	/** Sends a pass-through message as the push service does: a broadcast with the receiver's declared action. */
	private void push(String title, JSONObject data) throws Exception {
		Intent intent = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(context.getPackageName());
		intent.putExtra("title", title);
		intent.putExtra("content", data == null ? "{}" : new JSONObject().put("Data", data.toString()).toString());
		context.sendBroadcast(intent);
		AppDriver.idle();
	}

	/** The user taps the notification: its PendingIntent is sent and the broadcast delivered. */
	private static void click(Notification notification) throws Exception {
		notification.contentIntent.send();
		AppDriver.idle();
	}

	/** A live-start push: userAction 2300 with its parameters. */
	private static JSONObject liveStart(String hostName, String programId, String hostId, String roomNum) throws Exception {
		JSONObject param = new JSONObject().put("hostName", hostName).put("programId", programId).put("hostId", hostId).put("roomNum", roomNum);
		return new JSONObject().put("userAction", 2300).put("actionParam", param.toString());
	}

	/** The notification the XG SDK showed itself was tapped: it opens the app's launcher and reports the click. */
	private Activity clickSdkNotification(long actionType, String customContent) throws Exception {
		Intent intent = new Intent("com.tencent.android.tpush.action.FEEDBACK").setPackage(context.getPackageName());
		intent.putExtra("feedback", "clicked");
		intent.putExtra("title", "节目推荐");
		intent.putExtra("content", "快来看");
		intent.putExtra("custom_content", customContent);
		intent.putExtra("action_type", actionType);
		context.sendBroadcast(intent);
		AppDriver.idle();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, LauncherActivity.class);
		return Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
	}

	/** Idles the main looper and its clock for about the given time. */
	private static void idleFor(int millis) throws Exception {
		for (int i = 0; i < millis / 10; i++) {
			AppDriver.idle();
		}
	}

	@Test
	public void liveStartPushShowsItsNotificationAndAClickOpensTheLiveRoom() throws Exception {
		push("开播提醒", liveStart("主播阿花", "501", "20001", "6001"));
		Notification notification = notifications.getNotification(2002);
		assertEquals("开播提醒", shadowOf(notification).getContentTitle());
		assertEquals("主播阿花的直播间开播了，点击前往直播", shadowOf(notification).getContentText());

		click(notification);
		Activity live = AppDriver.startNext();
		assertTrue(live instanceof HostLiveActivity);
		assertEquals("501", ((Program) live.getIntent().getSerializableExtra("program")).getProgramId());
		assertEquals("501", LiveRoomState.getProgramId());
		assertEquals(6001, LiveRoomState.getRoomNum());
		assertEquals("20001", LiveRoomState.getHostId());
		assertTrue(live.findViewById(R.id.iv_ask).isShown());

		// The user is now in that programme: the same push shows nothing.
		manager.cancelAll();
		push("开播提醒", liveStart("主播阿花", "501", "20001", "6001"));
		assertEquals(0, notifications.size());
	}

	@Test
	public void liveStartClickInAnotherLiveRoomLeavesItFirst() throws Exception {
		push("开播提醒", liveStart("主播阿花", "501", "20001", "6001"));
		click(notifications.getNotification(2002));
		Activity first = AppDriver.startNext();

		push("开播提醒", liveStart("老王说美食", "506", "20002", "6002"));
		assertEquals("老王说美食的直播间开播了，点击前往直播", shadowOf(notifications.getNotification(2002)).getContentText());
		click(notifications.getNotification(2002));
		assertTrue(first.isFinishing());
		idleFor(2500);
		Activity second = AppDriver.startNext();
		assertTrue(second instanceof HostLiveActivity);
		assertEquals("506", ((Program) second.getIntent().getSerializableExtra("program")).getProgramId());
		assertEquals(6002, LiveRoomState.getRoomNum());
	}

	@Test
	public void messagePushShowsItsContentAndAClickOpensTheMessageList() throws Exception {
		push("系统消息", new JSONObject().put("userAction", 2400).put("content", "您关注的节目已更新"));
		assertEquals(1, notifications.size());
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals("系统消息", shadowOf(notification).getContentTitle());
		assertEquals("您关注的节目已更新", shadowOf(notification).getContentText());

		click(notification);
		Activity list = AppDriver.startNext();
		assertTrue(list instanceof MessageListActivity);
		assertTrue(AppDriver.waitForText(list, "消息"));

		// While the list shows, a click on the next message's notification opens nothing more.
		manager.cancelAll();
		push("系统消息", new JSONObject().put("userAction", 2700).put("content", "余额变动提醒"));
		notification = notifications.getAllNotifications().get(0);
		assertEquals("余额变动提醒", shadowOf(notification).getContentText());
		click(notification);
		assertNull(AppDriver.startNext());
	}

	@Test
	public void sdkNotificationClickOpensTheProgramme() throws Exception {
		Activity launcher = clickSdkNotification(0, new JSONObject().put("programId", "503").toString());
		// The launcher skips the guides and goes straight to the main screen.
		assertTrue(launcher.isFinishing());
		assertTrue(AppDriver.startNext() instanceof MainActivity);
		idleFor(2100);
		Activity detail = AppDriver.startNext();
		assertTrue(detail instanceof ProgramDetailActivity);
		assertEquals("503", ProgramDetailActivity.currentProgramId);
	}

	@Test
	public void malformedPushesShowAndOpenNothing() throws Exception {
		push("空消息", null);
		push("未知", new JSONObject().put("userAction", 9999).put("content", "?"));
		push("开播提醒", new JSONObject().put("userAction", 2300));
		Intent notJson = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(context.getPackageName());
		context.sendBroadcast(notJson.putExtra("content", "不是JSON"));
		AppDriver.idle();
		assertEquals(0, notifications.size());

		// SDK clicks without a programme, or reporting a deleted notification, open only the launcher's way in.
		clickSdkNotification(0, null);
		AppDriver.startNext();
		clickSdkNotification(0, "{}");
		AppDriver.startNext();
		clickSdkNotification(2, new JSONObject().put("programId", "503").toString());
		AppDriver.startNext();
		idleFor(2100);
		assertNull(AppDriver.startNext());

		// A live start without its room number shows, and a click opens no room.
		push("开播提醒", liveStart("主播阿花", "501", "20001", ""));
		click(notifications.getNotification(2002));
		assertNull(AppDriver.startNext());
	}
}
