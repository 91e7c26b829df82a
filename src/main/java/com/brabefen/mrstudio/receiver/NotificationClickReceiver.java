/*
 * Reacts to a notification click broadcast by opening either a live room or the message list,
 * chosen by the integer "noticeId" extra. Id 2002 opens the live screen: if that screen is already
 * in front, it first leaves the current room and opens the new one two seconds later on a timer
 * thread; otherwise it opens at once. Any other id, including a missing extra read as 0, opens the
 * message list unless that is already the current activity. The extras are kept in fields so the
 * delayed launch can still read them after onReceive returns.
 */
package com.brabefen.mrstudio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brabefen.mrstudio.activity.HostLiveActivity;
import com.brabefen.mrstudio.activity.MessageListActivity;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通知点击广播接收器<br>
 * 点击通知后切换到对应的Activity
 */
public class NotificationClickReceiver extends BroadcastReceiver
{
    
    private Context context;
    
    private String programId;
    
    private String hostId;
    
    private String roomNum;
    
    private int noticeId;
    
    private LaunchTask launchTask;
    
    private Timer timer;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.context = context;
        this.programId = intent.getStringExtra("programId");
        this.hostId = intent.getStringExtra("hostId");
        this.roomNum = intent.getStringExtra("roomNum");
        this.noticeId = intent.getIntExtra("noticeId", 0);
        switch (noticeId)
        {
        // 主播开播通知
        case 2002:
            // With no current activity the name is empty, so contains is false and the room opens
            // without the delay.
            String className = BaseApplication.getInstance().getCurrentActivity() != null ? BaseApplication.getInstance().getCurrentActivity().getClass().getSimpleName() : "";
            if (className.contains(HostLiveActivity.class.getSimpleName()))
            {
                HostLiveActivity.getInstance().leaveRoom();
                // The true argument makes the timer thread a daemon; the task runs once, 2000 ms
                // later, and cancels its own timer.
                this.timer = new Timer(true);
                this.launchTask = new LaunchTask();
                // 延迟两秒进入新直播间
                this.timer.schedule(this.launchTask, 2000);
            }
            else
            {
                launchHostLive();
            }
            
            break;
        
        default:
            className = BaseApplication.getInstance().getCurrentActivity() != null ? BaseApplication.getInstance().getCurrentActivity().getClass().getSimpleName() : "";
            if (!className.contains(MessageListActivity.class.getSimpleName()))
                launchMessageList();
            break;
        }
        
    }
    
    private class LaunchTask extends TimerTask
    {
        
        @Override
        public void run()
        {
            timer.cancel();
            launchHostLive();
        }
        
    }
    
    private void launchHostLive()
    {
        // roomNum must be a decimal integer string, otherwise the room is not opened.
        int room;
        try
        {
            // Integer.valueOf("1234") gives 1234; a null or non-numeric roomNum throws
            // NumberFormatException and nothing is launched.
            room = Integer.valueOf(roomNum);
        }
        catch (NumberFormatException e)
        {
            return;
        }
        Intent intent = new Intent(context, HostLiveActivity.class);
        // The context here is not an Activity, so starting one needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Program program = new Program();
        program.setProgramId(programId);
        intent.putExtra("program", program);
        // Session and room state are written before startActivity, so they are already set when
        // the new screen is launched.
        UserSession.getInstance().setCreateRoom(false);
        UserSession.getInstance().setIdStatus(0);
        LiveRoomState.setHostId(hostId);
        LiveRoomState.setRoomNum(room);
        LiveRoomState.setProgramId(programId);
        context.startActivity(intent);
    }
    
    private void launchMessageList()
    {
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
