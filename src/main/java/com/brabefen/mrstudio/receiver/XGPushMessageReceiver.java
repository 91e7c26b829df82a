/*
 * Handles push notification clicks and pass-through text messages from the push SDK; the
 * registration, tag, shown and unregister callbacks do nothing. A clicked notification with action
 * type 0 carries JSON custom content whose "programId", if present and different from the program
 * in LiveRoomState, opens the program detail screen after a two second delay. A text message
 * carries JSON whose "Data" field is itself a JSON string, and its "userAction" code turns it into
 * either a live start notification or a message notification built by NotificationHelper. Parse
 * errors are caught and logged, so a bad payload shows nothing.
 */
package com.brabefen.mrstudio.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brabefen.mrstudio.activity.HostLiveActivity;
import com.brabefen.mrstudio.activity.LauncherActivity;
import com.brabefen.mrstudio.activity.MessageListActivity;
import com.brabefen.mrstudio.activity.ProgramDetailActivity;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.FileLogger;
import com.brabefen.mrstudio.util.NotificationHelper;
import com.brabefen.framework.util.JsonUtils;
import com.brabefen.framework.util.Logger;
import com.brabefen.framework.util.StringUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushMessageReceiver extends XGPushBaseReceiver
{
    
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName)
    {
    }
    
    @Override
    public void onNotifactionClickedResult(final Context context, XGPushClickedResult result)
    {
        try
        {
            // The flag is set before the null checks, so it is on even when the click is otherwise
            // ignored.
            LauncherActivity.setPushToProgram(true);
            if (context == null || result == null)
            {
                return;
            }
            FileLogger.debug("title: " + result.getTitle());
            FileLogger.debug("content: " + result.getContent());
            String customData = result.getCustomContent();
            FileLogger.debug("custom: " + customData);
            // Only action type 0 can lead to a launch; type 2 is only logged and any other type is
            // ignored.
            if (result.getActionType() == 0)
            {
                if (StringUtils.isNotEmpty(customData))
                {
                    JSONObject json = new JSONObject(customData);
                    final String programId = JsonUtils.getString(json, "programId", null);
                    // When the id matches the program already in LiveRoomState nothing is
                    // launched; a missing id is only logged.
                    if (programId == null || !programId.equals(LiveRoomState.getProgramId()))
                    {
                        if (programId != null)
                        {
                            //延时启动
                            new Handler().postDelayed(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    Intent mIntent = new Intent(context, ProgramDetailActivity.class);
                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //启动 activity 时的状态要以 NEW TASK 的方式执行
                                    mIntent.putExtra("programId", programId);
                                    
                                    context.startActivity(mIntent);
                                }
                            }, 2000);
                            
                        }
                        else
                        {
                            Logger.info("点击通知: 节目ID不存在");
                        }
                    }
                }
                else
                {
                    Logger.info("点击通知: 自定义数据不存在");
                }
            }
            else if (result.getActionType() == 2)
            {
                Logger.info("删除通知");
            }
        }
        catch (Exception e)
        {
            Logger.error(e.getMessage());
        }
    }
    
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult result)
    {
    }
    
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result)
    {
    }
    
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName)
    {
    }
    
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message)
    {
        FileLogger.debug("title:------------------ " + message.getTitle());
        FileLogger.debug("getContent:------------------ " + message.getContent());
        String customData = message.getContent();
        FileLogger.debug("custom:------------------ " + customData);
        
        try
        {
            // The content is parsed twice: the outer object holds "Data", a string that is parsed
            // again into the object with "userAction" and "actionParam".
            JSONObject obj = new JSONObject(customData);
            // A missing "Data" field gives a string that fails to parse below. The JSONException
            // is then logged.
            String data = obj.optString("Data");
            
            JSONObject json = new JSONObject(data);
            // optInt gives 0 when "userAction" is absent, which falls to the default case and
            // shows nothing.
            int userAction = json.optInt("userAction");
            switch (userAction)
            {
            case 2300:
                // getString throws when "actionParam" is missing; the JSONException is caught
                // below and no notification is shown.
                String actionParam = json.getString("actionParam");
                JSONObject param = new JSONObject(actionParam);
                String hostName = param.optString("hostName");
                final String programId = param.optString("programId");
                String programName = param.optString("programName");
                final String hostId = param.optString("hostId");
                final String roomNum = param.optString("roomNum");
                // No notification is built when the program is already the one in LiveRoomState; a
                // missing programId reads as an empty string.
                if (!programId.equals(LiveRoomState.getProgramId()))
                {
                    
                    NotificationHelper helper = new NotificationHelper(context);
                    helper.setProgramId(programId);
                    helper.setHostId(hostId);
                    helper.setRoomNum(roomNum);
                    // 2002 is the notice id that NotificationClickReceiver routes to the live room
                    // launch rather than the message list.
                    helper.showNotification(2002, message.getTitle(), hostName + "的直播间开播了，点击前往直播", HostLiveActivity.class, false, true, false, true);
                }
                break;
            
            case 2400:
            case 2500:
            case 2600:
            case 2700:
            {
                // The id is the last five digits of the current time in milliseconds, so it lies
                // in 0 to 99999; a time ending in 04321 gives 4321, and ids repeat every 100
                // seconds.
                String tClock = String.valueOf(System.currentTimeMillis());
                int startNoticeId = Integer.parseInt(tClock.substring(tClock.length() - 5, tClock.length()));
                NotificationHelper helper2 = new NotificationHelper(context);
                helper2.showNotification(startNoticeId, message.getTitle(), json.optString("content"), MessageListActivity.class, false, true, false, true);
                break;
            }
            
            default:
                break;
            }
        }
        catch (JSONException e)
        {
            Logger.error(e.getMessage());
            
        }
    }
    
    @Override
    public void onUnregisterResult(Context context, int errorCode)
    {
    }
    
}
