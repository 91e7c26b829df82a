/*
 * Builds and posts system notifications; tapping one sends a broadcast to
 * NotificationClickReceiver carrying the program, room and host stored on the helper. Callers set
 * those fields through the setters before showNotification, because each notification copies their
 * current values into its intent. The notice ID serves both as the NotificationManager ID, so
 * reusing one replaces the earlier notification, and as an intent extra.
 */
package com.brabefen.mrstudio.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.receiver.NotificationClickReceiver;

public class NotificationHelper {
	private NotificationManager notificationManager = null;
	private Context context;
	private String programId;
	private String roomNum;
	private String hostId;

	public NotificationHelper(Context ctx) {
		this.context = ctx;
		notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public String getRoomNum() {
		return roomNum;
	}

	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}
	
	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public void showNotification(int noticeId, String title, String content, Class<?> activityClass, boolean sound, boolean vibrate, boolean flash, boolean autoCancel) {
	    // A null context makes the call do nothing.
	    if (context != null) {
	        // Seconds since the epoch (e.g. 5,999 ms gives 5), so notifications shown in different
	        // seconds get separate PendingIntents. Two shown within the same second share one, and
	        // FLAG_UPDATE_CURRENT gives both the later extras.
	        int requestCode = (int) (System.currentTimeMillis() / 1000);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setTicker(content);
            // 声音与振动可同时开启
            int defaults = 0;
            if (sound) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (vibrate) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            // Defaults are set only when at least one is requested; e.g. sound plus vibrate gives
            // DEFAULT_SOUND | DEFAULT_VIBRATE.
            if (defaults != 0) {
                builder.setDefaults(defaults);
            }
            if (flash) {
                // ARGB colour, with the light on for 300 ms and off for 1000 ms.
                builder.setLights(0xFF00FF00, 300, 1000);
            }
            builder.setContentTitle(title);
            builder.setContentText(content);
            Intent intent = new Intent(context, NotificationClickReceiver.class);
            intent.setAction("com.kaibo");
            intent.putExtra("programId", programId);
            intent.putExtra("roomNum", roomNum);
            intent.putExtra("hostId", hostId);
            intent.putExtra("noticeId", noticeId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            Notification notification = null;
            // build() exists from API 16; older platforms use getNotification().
            if (Build.VERSION.SDK_INT >= 16) {
                notification = builder.build();
            } else{
                notification = builder.getNotification();
            }
            // Auto-cancel removes the notification when it is tapped. Otherwise FLAG_NO_CLEAR
            // keeps it through the user's clear-all until cancelAll runs.
            if (autoCancel) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            }else{
                notification.flags |= Notification.FLAG_NO_CLEAR;
            }
            
            // 发送系统通知
            notificationManager.notify(noticeId, notification);
	    }
	}


	public void cancelAll() {
        if (notificationManager != null) {
        	notificationManager.cancelAll();
        }
    }
}
