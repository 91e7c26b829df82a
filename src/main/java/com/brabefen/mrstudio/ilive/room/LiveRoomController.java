/*
 * Runs one live-streaming room session for the current user. It asks the HTTP backend for a room
 * number or the member list, creates, joins or switches the room through the live SDK, and reports
 * results to a RoomListener and, for some events, to a UI Handler as bare numbered messages. Chat
 * traffic arrives through ChatMessageCenter's Observable: update sorts it into text,
 * custom-command and other-message handlers, and custom commands end in the numeric dispatch of
 * handleCustomMsg. Room number, chat room id and host id come from the static LiveRoomState and
 * the UserSession singleton, so those must be filled before createLiveRoom, joinRoom or switchRoom
 * run. Camera, mic and torch flags, the push channel id and two retry counters are fields that SDK
 * callbacks change, and release detaches the observer, cancels a pending join retry and quits the
 * room.
 */
package com.brabefen.mrstudio.ilive.room;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.ilive.FileLogger;
import com.brabefen.mrstudio.ilive.model.LiveMember;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.ilive.log.LiveLogger;
import com.brabefen.mrstudio.ilive.room2.RoomListener;
import com.brabefen.mrstudio.model.Option;
import com.brabefen.mrstudio.util.AppJsonRequest;
import com.brabefen.mrstudio.util.NetworkUtils;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.TIMMessage;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILivePushOption;
import com.tencent.ilivesdk.core.ILiveRecordOption;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.ilivesdk.data.ILivePushRes;
import com.tencent.livesdk.ILVChangeRoleRes;
import com.tencent.livesdk.ILVCustomCmd;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;
import com.tencent.livesdk.ILVText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the SDK's member-status listener and room-disconnect listener once the room options
 * below register it, and as a ChatMessageCenter Observer from construction until release.
 */
public class LiveRoomController extends BaseLiveController implements ILiveMemStatusLisenter,
        ILiveRoomOption.onRoomDisconnectListener, Observer {
    /**
     * Log tag used by most logs here; the link-related cases in handleCustomMsg log under their
     * own literal tag instead.
     */
    private final String tag = "ddddd";
    /**
     * Cleared by release; showToast checks for null before using it.
     */
    public Context context;
    /**
     * The controller's own record of the camera state. toggleCamera flips it, a successful create
     * or step-up sets it true and a successful step-down sets it false; it is never read back from
     * the SDK.
     */
    private boolean cameraOn =
            false;
    /**
     * Kept the same way as cameraOn, through toggleMic and the create, step-up and step-down
     * callbacks, and exposed through isMicOn.
     */
    private boolean micOn =
            false;
    /**
     * Written only inside the jobs toggleFlash posts to the camera handler, so it changes only
     * after the new flash mode has been applied, and stays as it was if setParameters throws.
     */
    private boolean torchOn = false;
    /**
     * lastCmd and lastSender hold the last command recorded by handleCmdMessage; only commands 1
     * and 1797 are recorded, so a repeated command 1 from the same sender is dropped. Starting
     * from 0 and null, the first command 1 always passes.
     */
    private int lastCmd;
    private String lastSender;
    /**
     * Cleared by release, so callbacks that arrive later from the SDK or the network check it for
     * null and then do nothing.
     */
    private RoomListener listener;
    /**
     * Optional. It receives bare what-codes 4, 5, 7, 9 and 13 whose meaning lies with the
     * handler's owner, and while it is null those notifications are skipped.
     */
    private Handler uiHandler;
    /**
     * Set by a successful startPush and passed to stopPush; it stays 0 until a push has succeeded.
     */
    private long channelId;

    /**
     * Subscribes at once, so update can run as soon as the controller exists; release is the only
     * place that unsubscribes.
     */
    public LiveRoomController(Context context, RoomListener listener) {
        this.context = context;
        this.listener = listener;
        ChatMessageCenter.getInstance().addObserver(this);
    }

    /**
     * Posts the room number to the backend and, on code 0, turns each entry of the data array into
     * a LiveMember for listener.setUserList. A non-zero code, a JSON error or a network error
     * leaves the listener untouched.
     */
    public void loadMemberList() {
        Map<String, String> params = new HashMap<>();
        params.put("roomNum", "" + LiveRoomState.getRoomNum());
        NetworkUtils.addToQueue(
                new AppJsonRequest("http://live-api.example:8989/live/getMemberList", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        try {
                            switch (Integer.valueOf(jsonObject.getString("code"))) {
                                case 0:
                                    JSONArray dataArray = jsonObject.getJSONArray("data");
                                    ArrayList<LiveMember> memberList = new ArrayList<LiveMember>();
                                    int length = dataArray.length();
                                    for (int i = 0; i < length; i++) {
                                        // Missing fields fall back to the opt defaults: an empty
                                        // string for text fields and 0 for the numeric ones.
                                        JSONObject data = dataArray.optJSONObject(i);
                                        LiveMember liveMember = new LiveMember();
                                        String uid = data.optString("uid");
                                        int role = data.optInt("role");
                                        int isMute = data.optInt("isMute");
                                        int videoType = data.optInt("videoType");
                                        int isVip = data.optInt("isVip");
                                        String status = data.optString("status");
                                        String nickName = data.optString("nickName");
                                        String bigPic = data.optString("bigPic");
                                        String modifyTime = data.optString("modifyTime");
                                        String level = data.optString("level");
                                        liveMember.setVip(isVip);
                                        liveMember.setBigPic(bigPic);
                                        liveMember.setMute(isMute);
                                        liveMember.setStatus(status);
                                        liveMember.setModifyTime(modifyTime);
                                        liveMember.setVideoType(videoType);
                                        liveMember.setNickName(nickName);
                                        liveMember.setUid(uid);
                                        liveMember.setRole(role);
                                        liveMember.setLevel(level);
                                        // the current user is listed first
                                        if (UserSession.getInstance().getUserId() != null
                                                && UserSession.getInstance().getUserId()
                                                .equals(uid)) {
                                            // If several entries carry the user's id, each later
                                            // one is inserted in front of the earlier ones.
                                            memberList.add(0, liveMember);
                                        } else {
                                            memberList.add(liveMember);
                                        }
                                    }
                                    if (listener != null) {
                                        // An empty data array still reaches the listener, as an
                                        // empty list.
                                        listener.setUserList(memberList);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }, params), "getMemberList");
    }

    /**
     * Sends the user's id, role, operation type and current room number to the backend. The reply
     * code is parsed, but both branches ignore it, and network errors are dropped.
     */
    public void reportMember(int role, int operateType) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserSession.getInstance().getUserId());
        params.put("operateType", "" + operateType);
        params.put("roomNum", "" + LiveRoomState.getRoomNum());
        params.put("role", "" + role);
        NetworkUtils.addToQueue(
                new AppJsonRequest("http://live-api.example:8989/live/reportMember", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            switch (Integer.valueOf(jsonObject.getString("code"))) {
                                case 0:
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }, params), "reportMe");
    }

    /**
     * Asks the backend to create a room hosted by the current user. On code 0 the returned room
     * number is stored and the SDK room is created with the camera on; any other code calls
     * leaveRoom, and a network error does nothing.
     */
    private void requestCreateRoom() {

        Map<String, String> params = new HashMap<>();
        params.put("hostId", UserSession.getInstance().getUserId());
        params.put("type", "live");

        //创建房间
        NetworkUtils.addToQueue(
                new AppJsonRequest("http://live-api.example:8989/live/createLiveRoom", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            switch (Integer.valueOf(jsonObject.getString("code"))) {
                                case 0:
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    // optInt yields 0 when the reply has no roomNum, and that 0 is
                                    // then stored and used as the room number.
                                    int roomNum = dataObject.optInt("roomNum");
                                    UserSession.getInstance().setRoomNum(roomNum);
                                    // createLiveRoom reads LiveRoomState.getRoomNum, so the number
                                    // has to be stored here before the call below.
                                    LiveRoomState.setRoomNum(roomNum);
                                    createLiveRoom(true);
                                    break;
                                default:
                                    leaveRoom();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }, params), "CreateRoom");
    }

    /**
     * Queues the report and the member-list reload one after the other without waiting for the
     * report's reply.
     */
    public void reportMemberOperation(int operateType) {
        reportMember(UserSession.getInstance().getIdStatus(), operateType);
        loadMemberList();
    }

    /**
     * Called only from the success branch of quitRoom.
     */
    private void stopSignaling() {
        RoomSignaling.getInstance().stop();
    }

    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    /**
     * Clears listener and context first, so callbacks still pending turn into no-ops, then stops
     * observing chat, cancels a scheduled join retry and quits the SDK room with no callback, so
     * the quit result is never reported.
     */
    @Override
    public void release() {
        listener = null;
        context = null;
        ChatMessageCenter.getInstance().deleteObserver(this);
        retryHandler.removeCallbacks(retryRunnable);
        ILVLiveManager.getInstance().quitRoom(null);
    }

    /**
     * Creates the SDK room for the current room number, starting the camera automatically only
     * when state is true.
     */
    public void setCameraOnState(boolean state) {
        createLiveRoom(state);
    }

    /**
     * Builds guest options for the host id in LiveRoomState with camera and mic off and the fixed
     * control role "Guest", then asks the SDK to switch to that room. Success reports
     * setUserState, and failure reports setUserStateWithCallback with a null callback.
     */
    public void switchRoom() {
        ILVLiveRoomOption option = (ILVLiveRoomOption) ((ILVLiveRoomOption) ((ILVLiveRoomOption) ((ILVLiveRoomOption) new ILVLiveRoomOption(LiveRoomState.getHostId())
                .autoCamera(false)
                .autoFocus(true)
                .roomDisconnectListener(this)
                .videoMode(0)
                .controlRole("Guest"))
                .authBits(170L))
                .videoRecvMode(1))
                .autoMic(false);
        // Member status events for this room are then delivered to onEndpointsUpdateInfo.
        option.setRoomMemberStatusLisenter(this);

        ILVLiveManager.getInstance().switchRoom(LiveRoomState.getRoomNum(), option, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.d(tag, "ILVB-Suixinbo|switchRoom->join room sucess");
                if (listener != null) {
                    listener.setUserState(UserSession.getInstance().getIdStatus(), true);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.d(tag,
                        "ILVB-Suixinbo|switchRoom->join room failed:" + module + "|" + errCode + "|" + errMsg);
                if (listener != null) {
                    listener.setUserStateWithCallback(UserSession.getInstance().getIdStatus(), true, null);
                }
            }
        });
        // Logged as soon as the switch request is issued, before its result is known.
        Log.i(tag, "switchRoom startEnterRoom ");
    }

    private void showToast(String msg) {
        if(context==null) return;
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Appends the resource text to name; an empty name shows only the resource text.
     */
    private void showToast(String name, int resId) {
        if(context==null) return;
        Toast.makeText(context, name + context.getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * On success, resets the room status in LiveRoomState to 0 and stops signaling before
     * notifying the listener. The listener gets the same setUserStateWithCallback call whether the
     * quit succeeds or fails.
     */
    private void quitRoom() {
        ILVLiveManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.d(tag, "ILVB-SXB|quitRoom->success");
                LiveRoomState.setStatus(0);
                stopSignaling();
                if (listener != null) {
                    listener.setUserStateWithCallback(UserSession.getInstance().getIdStatus(), true, null);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.d(tag, "ILVB-SXB|quitRoom->failed:" + module + "|" + errCode + "|" + errMsg);
                if (listener != null) {
                    listener.setUserStateWithCallback(UserSession.getInstance().getIdStatus(), true, null);
                }
            }
        });
    }

    /**
     * Detaches the local video pre-process callback before quitting, so no more frames are handed
     * to it. When the SDK has no video controller, nothing happens at all: no quit and no listener
     * call.
     */
    public void leaveRoom() {
        if (ILiveSDK.getInstance().getAvVideoCtrl() != null) {
            ILiveSDK.getInstance().getAvVideoCtrl().setLocalVideoPreProcessCallback(null);

            quitRoom();
        }
    }

    /**
     * Addresses the command to the chat room in LiveRoomState. The return value is sendCmd's
     * immediate result; the delivery outcome is only logged, and only on success.
     */
    public int sendGroupCmd(int cmd, String content) {

        ILVCustomCmd customCmd = new ILVCustomCmd();
        customCmd.setCmd(cmd);
        customCmd.setType(ILVText.ILVTextType.eGroupMsg);
        customCmd.setDestId(LiveRoomState.getChatRoomId());
        customCmd.setParam(content);
        return sendCmd(customCmd);
    }

    /**
     * The same as sendGroupCmd, but as a one-to-one message to adminId.
     */
    public int sendC2cCmd(int cmd, String content, String adminId) {

        ILVCustomCmd customCmd = new ILVCustomCmd();
        customCmd.setDestId(adminId);
        customCmd.setCmd(cmd);
        customCmd.setParam(content);
        customCmd.setType(ILVText.ILVTextType.eC2CMsg);
        return sendCmd(customCmd);
    }

    /**
     * Returns false and changes nothing unless the SDK exposes an android.hardware.Camera, its
     * parameters and a Handler for the camera thread. Otherwise it posts the change to that thread
     * and returns true at once, so true means only that the change was scheduled.
     */
    public boolean toggleFlash() {
        AVVideoCtrl videoCtrl = ILiveSDK.getInstance().getAvVideoCtrl();

        if (videoCtrl == null) {
            return false;
        }
        final Object camera = videoCtrl.getCamera();
        if (camera == null || !(camera instanceof Camera)) {
            return false;
        }
        // The parameters are read here, on the caller's thread, and the posted job applies that
        // same object later.
        final Camera.Parameters parameters = ((Camera) camera).getParameters();
        if (parameters == null) {
            return false;
        }
        Object handler1 = videoCtrl.getCameraHandler();
        if (handler1 == null || !(handler1 instanceof Handler)) {
            return false;
        }

        // The direction is chosen from torchOn at call time; torchOn itself flips only once the
        // posted job has succeeded.
        if (!torchOn) {
            ((Handler) handler1).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        ((Camera) camera).setParameters(parameters);
                        torchOn = true;
                    } catch (RuntimeException e) {
                        LiveLogger.log("setParameters", "RuntimeException");
                    }
                }
            });
        } else {
            ((Handler) handler1).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        ((Camera) camera).setParameters(parameters);
                        torchOn = false;
                    } catch (RuntimeException e) {
                        LiveLogger.log("setParameters", "RuntimeException");
                    }
                }
            });
        }
        return true;
    }

    /**
     * Reports the result through listener.setCameraOn, true when recording started and false on
     * error.
     */
    public void startRecord(ILiveRecordOption option) {
        ILiveRoomManager.getInstance().startRecordVideo(option, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.i(tag, "start record success ");
                if (listener != null) {
                    listener.setCameraOn(true);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e(tag, "start record error " + errCode + "  " + errMsg);
                if (listener != null) {
                    listener.setCameraOn(false);
                }
            }
        });
    }

    /**
     * On success the SDK data is cast to a list of strings, each logged as a record URL and then
     * passed to listener.setAdminList(true, list); an error gives setAdminList(false, null).
     */
    public void stopRecord() {
        ILiveRoomManager.getInstance().stopRecordVideo(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                handleRecordUrls((List<String>) data);
            }

            private void handleRecordUrls(List<String> videoUrls) {
                Log.d(tag, "stopRecord->success");
                for (String url : videoUrls) {
                    LiveLogger.log(tag, "stopRecord->url:" + url);
                }
                if (listener != null) {
                    listener.setAdminList(true, videoUrls);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e(tag, "stopRecord->failed:" + module + "|" + errCode + "|" + errMsg);
                if (listener != null) {
                    listener.setAdminList(false, null);
                }
            }
        });
    }

    /**
     * Success resets the retry count and keeps the channel id for stopPush before handing the
     * result to the listener. An error restarts the push right away with the same option.
     */
    public void startPush(final ILivePushOption option) {
        ILiveRoomManager.getInstance().startPushStream(option, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                handlePushResult((ILivePushRes) data);
            }

            private void handlePushResult(ILivePushRes data) {
                data.getUrls();
                pushRetryCount = 0;
                channelId = data.getChnlId();
                if (listener != null) {
                    listener.onPushResult(data);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // retries the push at most three times, as joinRoom retries the room
                if (++pushRetryCount <= 3) {
                    startPush(option);
                } else {
                    pushRetryCount = 0;
                }
            }
        });
    }

    /**
     * Shared by all pushes. After errors one, two and three the count is 1, 2 and 3 and the push
     * is restarted each time; the fourth error makes it 4, which resets it to 0 and stops, so one
     * run makes at most four attempts.
     */
    private int pushRetryCount = 0;

    /**
     * Stops the channel recorded by the last successful push. Only success reaches the listener; a
     * failure is just logged.
     */
    public void stopPush() {
        ILiveRoomManager.getInstance().stopPushStream(channelId, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.e(tag, "stopPush->success");
                if (listener != null) {
                    listener.onPushStopped();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e(tag, "stopPush->failed:" + module + "|" + errCode + "|" + errMsg);
            }
        });
    }

    /**
     * A disconnect from the SDK produces the same exit notification as a failed quit.
     */
    @Override
    public void onRoomDisconnect(int errCode, String errMsg) {
        if (listener != null) {
            listener.setUserStateWithCallback(UserSession.getInstance().getIdStatus(), true, null);
        }
    }

    /**
     * Drops anything that is not an ILVText, and group text addressed to a chat room other than
     * the one in LiveRoomState. The rest reaches the listener as an Option whose key is the sender
     * label and whose label is the text.
     */
    private void handleTextMessage(ChatMessageCenter.ChatMessageEvent data) {
        if (data.message == null || !(data.message instanceof ILVText)) {
            Log.w(tag, "processTextMsg->wrong object:" + data.message);
            return;
        }

        ILVText msg = (ILVText) data.message;

        if (msg.getType() == ILVText.ILVTextType.eGroupMsg) {
            if (!LiveRoomState.getChatRoomId().equals(msg.getDestId())) {
                Log.d(tag,
                        "processTextMsg->ingore message from: " + msg.getDestId() + "/" + LiveRoomState.getChatRoomId());
                return;
            }
        }

        // The sender label starts as the message text itself and is replaced only by a non-empty
        // profile nickname, so without a profile the key and the label are the same.
        String idFrom = ((ILVText) data.message).getText();
        if (data.senderProfile != null && !TextUtils.isEmpty(data.senderProfile.getNickName())) {
            idFrom = data.senderProfile.getNickName();
        }

        if (null != listener) {
            Option option = new Option();
            option.setLabel(msg.getText());
            option.setKey(idFrom);
            listener.addChatMessage(option);
        }
    }

    /**
     * Applies the same type check and chat-room filter as handleTextMessage, then hands the
     * command to handleCustomMsg, apart from repeats of command 1 that the lastCmd and lastSender
     * pair suppresses.
     */
    private void handleCmdMessage(ChatMessageCenter.ChatMessageEvent data) {
        if (data.message == null || !(data.message instanceof ILVCustomCmd)) {
            Log.w(tag, "processCmdMsg->wrong object:" + data.message);
            return;
        }

        ILVCustomCmd msg = (ILVCustomCmd) data.message;

        if (msg.getType() == ILVText.ILVTextType.eGroupMsg) {
            if (!LiveRoomState.getChatRoomId().equals(msg.getDestId())) {
                Log.d(tag,
                        "processCmdMsg->ingore message from: " + msg.getDestId() + "/" + LiveRoomState.getChatRoomId());
                return;
            }
        }

        String idFrom = ((ILVText) data.message).getText();
        if (data.senderProfile != null && !TextUtils.isEmpty(data.senderProfile.getNickName())) {
            idFrom = data.senderProfile.getNickName();
        }

        // For example, command 1 from A, then again 1 from A: the second is dropped. For 1 from A,
        // then 1797 from A, then 1 from A, all three are handled, because 1797 replaced the
        // record.
        if (msg.getCmd() == 1) {
            if (lastCmd != msg.getCmd() || !TextUtils.equals(lastSender, data.senderId)) {
                handleCustomMsg(msg.getCmd(), msg.getParam(), data.senderId, idFrom);
                lastCmd = msg.getCmd();
                lastSender = data.senderId;
            }
        } else if (msg.getCmd() == 1797) {
            handleCustomMsg(msg.getCmd(), msg.getParam(), data.senderId, idFrom);
            lastCmd = msg.getCmd();
            lastSender = data.senderId;
        } else {
            handleCustomMsg(msg.getCmd(), msg.getParam(), data.senderId, idFrom);
        }

    }

    /**
     * Handles raw TIMMessage objects. It walks their elements, skipping null ones: a group-delete
     * system element calls updateHeader("host", null), and a custom element may carry an action
     * payload.
     */
    private void handleOtherMessage(ChatMessageCenter.ChatMessageEvent data) {
        if (data.message == null || !(data.message instanceof TIMMessage)) {
            Log.w(tag, "processOtherMsg->wrong object:" + data.message);
            return;
        }

        TIMMessage msg1 = (TIMMessage) data.message;
        // group messages from other rooms are ignored
        if (null != msg1.getConversation()
                && null != msg1.getConversation().getPeer()
                && msg1.getConversation().getType() == TIMConversationType.Group
                && !LiveRoomState.getChatRoomId().equals(msg1.getConversation().getPeer())) {
            return;
        }
        for (int i = 0; i < msg1.getElementCount(); ++i) {
            if (msg1.getElement(i) == null) {
                continue;
            }
            TIMElem elem = msg1.getElement(i);
            TIMElemType type = elem.getType();

            Log.d(tag, "LiveHelper->otherMsg type:" + type);

            if (type == TIMElemType.GroupSystem) {
                TIMGroupSystemElem e = (TIMGroupSystemElem) elem;
                if (TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE == e.getSubtype()) {
                    if (listener != null) {
                        listener.updateHeader("host", null);
                    }
                }
            } else if (type == TIMElemType.Custom) {
                try {
                    TIMCustomElem e = (TIMCustomElem) elem;
                    // Any exception from here on, whether decoding, a non-object JSON value or a
                    // missing data object, is caught below and the element is skipped.
                    String custom_str = new String(e.getData(), "UTF-8");
                    if (custom_str.startsWith("__ACTION__")) {
                        JSONObject customObj = (JSONObject) new JSONTokener(
                                custom_str.substring("__ACTION__".length() + 1)).nextValue();
                        String action = customObj.optString("action", "");

                        if (action.equals("force_exit_room") || action.equals("force_disband_room")) {
                            // optString yields an empty string when room_num is missing, and an
                            // empty string never matches the room id text.
                            String room_num = customObj.getJSONObject("data").optString("room_num", "");
                            Log.d(tag, "processOtherMsg->action:" + action + ", room_num:" + room_num);

                            // Compares against the room id the SDK is currently in, not the number
                            // in LiveRoomState.
                            if (room_num.equals(String.valueOf(ILiveRoomManager.getInstance().getRoomId())) &&
                                    listener != null) {
                                listener.onHostLeave(context.getString(R.string.str_tips_force_exit));
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Assumes every notification carries a ChatMessageEvent. msgType 0 goes to the text handler, 1
     * to the command handler and 2 to the raw-message handler, and any other value is ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        ChatMessageCenter.ChatMessageEvent data = (ChatMessageCenter.ChatMessageEvent) arg;

        switch (data.msgType) {
            case 0:
                handleTextMessage(data);
                break;

            case 1:
                handleCmdMessage(data);
                break;

            case 2:
                handleOtherMessage(data);
                break;

            default:
                break;
        }
    }

    /**
     * Called after a room is created successfully, and uses the current context.
     */
    public void startSignaling() {
        RoomSignaling.getInstance().start(context);
    }

    /**
     * Builds the room info JSON on a new thread and sends it over RoomSignaling. Because jsonObj
     * is assigned before the puts, a put that throws still lets the fields set so far be sent.
     */
    public void sendRoomInfo(final String name) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject();
                    jsonObj.put("token", UserSession.getInstance().getToken());
                    jsonObj.put("roomnum", LiveRoomState.getRoomNum());
                    jsonObj.put("uid", UserSession.getInstance().getUserId());
                    jsonObj.put("name", name);
                    jsonObj.put("type", 0);
                    jsonObj.put("cover", LiveRoomState.getCover());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObj != null) {
                    RoomSignaling.getInstance().send(jsonObj.toString());
                }
            }
        })).start();
    }

    /**
     * The flag flips before the SDK call, and the call's return value is not checked, so the flag
     * changes whatever the SDK does. The current camera id is asked for on each call.
     */
    public void toggleCamera() {
        cameraOn = !cameraOn;
        Log.d(tag, "toggleCamera->change camera:" + cameraOn);
        ILiveRoomManager.getInstance().enableCamera(ILiveRoomManager.getInstance().getCurCameraId(), cameraOn);

    }
    
    /**
     * Works like toggleCamera: the flag flips first, and enableMic's return value is not checked.
     */
    public void toggleMic() {
        micOn = !micOn;
        Log.d(tag, "toggleMic->change mic:" + micOn);
        ILiveRoomManager.getInstance().enableMic(micOn);
    }

    public boolean isMicOn() {
        return micOn;
    }


    /**
     * Being outside a room is only logged; the step-up request is sent anyway with role
     * "LiveGuest" and both flags true. Success sets idStatus to 2, turns the camera and mic flags
     * on and sends what 7 to the UI handler. An error is only logged.
     */
    public void upMemberVideo() {
        if (!ILiveRoomManager.getInstance().isEnterRoom()) {
            Log.i(tag, "upMemberVideo->with not in room");
        }
        ILVLiveManager.getInstance().upToVideoMember("LiveGuest", true, true, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                handleUpSuccess((ILVChangeRoleRes) data);
            }

            public void handleUpSuccess(ILVChangeRoleRes data) {
                Log.d(tag, "upToVideoMember->success");
                UserSession.getInstance().setIdStatus(2);
                micOn = true;
                cameraOn = true;
                if (uiHandler != null) {
                    Message message = new Message();
                    message.what = 7;
                    uiHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e(tag, "upToVideoMember->failed:" + module + "|" + errCode + "|" + errMsg);

            }
        });

    }


    /**
     * Being outside a room is only logged. The request asks for role "Guest"; success sets
     * idStatus to 0, clears both flags and schedules what 9 for the UI handler.
     */
    public void downMemberVideo() {
        if (!ILiveRoomManager.getInstance().isEnterRoom()) {
            Log.e(tag, "downMemberVideo->with not in room");
        }
        ILVLiveManager.getInstance().downToNorMember("Guest", new ILiveCallBack() {

            @Override
            public void onSuccess(Object data) {
                handleDownSuccess((ILVChangeRoleRes) data);
            }

            public void handleDownSuccess(ILVChangeRoleRes data) {

                UserSession.getInstance().setIdStatus(0);
                micOn = false;
                cameraOn = false;
                Log.e(tag, "downMemberVideo->onSuccess");
                if (uiHandler != null) {
                    // The same what 9 is queued twice, after 1 s and after 5 s, so the handler
                    // runs twice.
                    uiHandler.sendEmptyMessageDelayed(9, 1000);
                    uiHandler.sendEmptyMessageDelayed(9, 5000);
                }

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {

                Log.e(tag, "downMemberVideo->failed:" + module + "|" + errCode + "|" + errMsg);
            }
        });
    }

    /**
     * Checks the immediate return code of createRoom or joinRoom, on top of their later callbacks.
     * 0 does nothing. 8010 quits the SDK room and reports the exit whatever the quit result, and
     * any other non-zero code reports the exit at once.
     */
    private void checkEnterResult(int ret) {
        if (ret != 0) {
            Log.i(tag, "ILVB-Suixinbo|checkEnterReturn->enter room failed:" + ret);

            if (8010 == ret) {
                ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {

                        if (listener != null) {
                            listener.setUserStateWithCallback(UserSession.getInstance().getIdStatus(), true, null);
                        }
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {

                        if (listener != null) {
                            listener.setUserStateWithCallback(UserSession.getInstance().getIdStatus(), true, null);
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.setUserStateWithCallback(UserSession.getInstance().getIdStatus(), true, null);
                }
            }

        }
    }

    /**
     * Host options: the current user's id, the host role from LiveRoomState, IM support off,
     * autofocus on, the camera started only when openCamera is true. Success sets both flags true,
     * reports setUserState and starts signaling; failure reports setUserStateWithCallback.
     */
    private void createLiveRoom(boolean openCamera) {
        ILVLiveRoomOption option = (ILVLiveRoomOption) ((ILVLiveRoomOption) ((ILVLiveRoomOption) ((ILVLiveRoomOption) ((ILVLiveRoomOption) new ILVLiveRoomOption(UserSession.getInstance().getUserId())
                .roomDisconnectListener(this)
                .videoMode(0)
                .controlRole(LiveRoomState.getHostRole())
                .imsupport(false))
                .autoFocus(true))
                .autoCamera(openCamera))
                .authBits(-1L))
                .videoRecvMode(1);
        option.setRoomMemberStatusLisenter(this);

        int ret = ILVLiveManager.getInstance().createRoom(LiveRoomState.getRoomNum(), option, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.d(tag, "ILVB-SXB|startEnterRoom->create room sucess");
                cameraOn = true;
                micOn = true;
                if (listener != null) {
                    listener.setUserState(UserSession.getInstance().getIdStatus(), true);
                }
                startSignaling();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.d(tag, "ILVB-SXB|createRoom->create room failed:" + module + "|" + errCode + "|" + errMsg);
                if (listener != null) {
                    listener.setUserStateWithCallback(UserSession.getInstance().getIdStatus(), true, null);
                }
            }
        });
        // Runs synchronously with createRoom's return value, while the callback above may arrive
        // later.
        checkEnterResult(ret);
    }

    /**
     * Guest options: the host id from LiveRoomState, camera and mic off, and the guest role from
     * UserSession. Success cancels a scheduled retry and zeroes the count.
     */
    public void joinRoom() {
        ILVLiveRoomOption option = (ILVLiveRoomOption) ((ILVLiveRoomOption) ((ILVLiveRoomOption) new ILVLiveRoomOption(LiveRoomState.getHostId())
                .autoCamera(false)
                .roomDisconnectListener(this)
                .videoMode(0)
                .controlRole(UserSession.getInstance().getGuestRole())
                .authBits(170L))
                .videoRecvMode(1))
                .autoMic(false);
        option.setRoomMemberStatusLisenter(this);


        Log.i(tag, " HostID: " + LiveRoomState.getHostId() + " RoomNum: " + LiveRoomState.getRoomNum() + " GuestRole :" + UserSession.getInstance().getGuestRole());
        int ret = ILVLiveManager.getInstance().joinRoom(LiveRoomState.getRoomNum(), option, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.i(tag, "ILVB-Suixinbo|startEnterRoom->join room sucess");
                retryHandler.removeCallbacks(retryRunnable);
                retryCount = 0;
                if (listener != null) {
                    listener.setUserState(UserSession.getInstance().getIdStatus(), true);
                }

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.i(tag, "ILVB-Suixinbo|startEnterRoom->join room failed:" + module + "|" + errCode + "|" + errMsg);
                // Error 1003 is only logged and starts no retry.
                if (errCode == 1003) {
                    Log.i(tag, "用户已在直播间中");
                } else if (listener != null) {
                    // A retry is scheduled only while a listener is set, so once release has run a
                    // failure schedules nothing more; retryRunnable then calls joinRoom again
                    // after 10 s.
                    retryHandler.postDelayed(retryRunnable, 10000);
                }
            }
        });
        checkEnterResult(ret);


        Log.i(tag, "joinLiveRoom startEnterRoom ");
    }

    /**
     * Returns the SDK's immediate result. Success of the delivery is logged and failure is
     * ignored.
     */
    private int sendCmd(final ILVCustomCmd cmd) {
        return ILVLiveManager.getInstance().sendCustomCmd(cmd, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.i(tag, "sendCmd->success:" + cmd.getCmd() + "|" + cmd.getParam());
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        });
    }

    /**
     * Dispatches a custom command by number to the listener, the UI handler or a toast.
     */
    private void handleCustomMsg(int cmd, String param, String id, String nickName) {
        // Because release clears listener and context together, this check also keeps the
        // context.getString calls below from running after release.
        if (listener == null) {
            return;
        }
        Log.i(tag, "action: " + cmd + " param " + param + " identifier: " + id + " nickname: " + nickName);
        switch (cmd) {
            // Updates the display name shown for the sender id.
            case 1:
                listener.updateUserName(id, nickName);
                break;
            case 2:
            case 2305: {
                //处理主播退出直播操作
                Log.i(tag, "  主播已离开房间，是否退出?");
                listener.onHostLeave(context.getString(R.string.str_room_discuss));
            }
            break;
            case 3:
                listener.onRoomEvent();
                break;
            case 5:
                listener.showUserEnter(id, nickName);
                break;
            // Removes the sender from the list and posts a chat line under a fixed system key,
            // built from the sender's nickname.
            case 1797: {
                listener.removeUser(id);
                Option option = new Option();
                option.setKey("系统管理员");
                option.setLabel(nickName + "退出聊天室");
                listener.addChatMessage(option);
                break;
            }
            case 1801:
                Log.i(tag, " 接听..." + id + "  " + param);
                break;
            // Toasts the resource text with no name in front, while 1803 puts the sender id in
            // front.
            case 1802:
                showToast("", R.string.str_link_refuse_tips);
                break;
            case 1803:
                showToast(id, R.string.str_link_limit);
                break;
            // what 4 is also what acceptLink sends on success.
            case 1804:
                if (uiHandler != null) {
                    Message message = new Message();
                    message.what = 4;
                    uiHandler.sendMessage(message);
                }
                break;
            case 1805:
                if (uiHandler != null) {
                    Message message = new Message();
                    message.what = 5;
                    uiHandler.sendMessage(message);
                }
                break;
            case 2049:
                listener.onLiveEvent();
                break;
            // param holds a user id. If it is the current user, that user steps down first; in any
            // case the user's view is closed, link state reset, mic shown off and what 9 queued
            // twice. For the current user, downMemberVideo's success later queues two more.
            case 2050:
                if (param.equals(UserSession.getInstance().getUserId())) {
                    downMemberVideo();
                }
                ILiveRoomManager.getInstance().getRoomView().closeUserView(param, 1, true);
                listener.resetLinkState();
                listener.setMicOn(false);

                if (uiHandler != null) {
                    uiHandler.sendEmptyMessageDelayed(9, 1000);
                    uiHandler.sendEmptyMessageDelayed(9, 5000);
                }
                break;
            case 2051:
                Log.i(tag, " AVIMCMD_MUlTI_JOIN  handleCustomMsg " + id);
                listener.onRoomInfo(id);
                break;
            case 2052:
                listener.removeUser(id);
                break;
            case 2057:
                listener.resetLinkState();
                break;
            // param is expected to be JSON with nickName, count and giftName. The sender becomes
            // the JSON nickName, empty if the key is missing, and the gift text is the count, a
            // fixed unit word and the name. Unparsable JSON keeps the profile nickname and leaves
            // the gift text empty.
            case 2301: {
                String giftName = "";
                String senderName = nickName;
                try {
                    JSONObject jsonMsg = new JSONObject(param);
                    senderName = jsonMsg.optString("nickName");
                    String giftCount = jsonMsg.optString("count");
                    giftName = giftCount + "个" + jsonMsg.optString("giftName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Option option = new Option();
                option.setKey(senderName);
                option.setLabel("赠送了" + giftName);
                // The raw param travels along as the Option's value.
                option.setValue(param);
                listener.showGiftMessage(option);
                break;
            }
            // updateCount runs only when param parses. fobidenIM starts at -1, so only a parsed 0
            // picks the first label; any other value, including the -1 left by bad JSON, picks the
            // second.
            case 2302: {
                int fobidenIM = -1;
                String userName = "";
                String userId = "";
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    userId = jsonObject.optString("userId");
                    userName = jsonObject.optString("nickName");
                    fobidenIM = jsonObject.optInt("fobidenIM");
                    listener.updateCount(userId, fobidenIM);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Option option = new Option();
                option.setKey("系统管理员");
                if (fobidenIM == 0) {
                    option.setLabel(userName + "被管理员禁言");
                } else {
                    option.setLabel(userName + "被管理员恢复发言");
                }
                listener.addChatMessage(option);
                break;
            }
            // onKickedOut runs only when param parses, but the chat line is posted in every case,
            // with an empty name if parsing failed.
            case 2303: {
                String userName = "";
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    String userId = jsonObject.optString("userId");
                    userName = jsonObject.optString("nickName");
                    listener.onKickedOut(userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Option option = new Option();
                option.setKey("系统管理员");
                option.setLabel(userName + "被管理员踢出房间");
                listener.addChatMessage(option);
                break;
            }
            // onHostBack gets the programId from param, or an empty string if the key is missing.
            // The fixed chat line is posted even when param does not parse.
            case 2304: {
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    String programId = jsonObject.optString("programId");
                    listener.onHostBack(programId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Option option = new Option();
                option.setKey("系统管理员");
                option.setLabel("主播开启直播");
                listener.addChatMessage(option);
                break;
            }
            case 2306:
                Log.i("dddd", "主播申请和主播连麦，通知主播是否可连麦  action: " + cmd + "  param: " + param + " identifier: " + id + " nickname: " + nickName);

                listener.onLinkRoomRequest(id, nickName, param);
                break;
            case 2307:
                Log.i("dddd", "游客申请和主播连麦，通知主播连麦队列有更新  action: " + cmd + "  param: " + param + " identifier: " + id + " nickname: " + nickName);
                listener.refreshLinkMicCount();
                break;
            // Only the exact param "n" is treated as a link request; any other value goes to
            // onErrorWithMessage with that value.
            case 2308:
                Log.i("dddd", "主播连麦同意连麦，通知游客APP可以进行连麦： action: " + cmd + "  param: " + param + " identifier: " + id + " nickname: " + nickName);
                if (param.equals("n")) {
                    listener.onLinkRoomRequest(id, nickName, param);
                } else {
                    listener.onErrorWithMessage(id, param);
                }

                break;
            default:
                // 未处理消息
                break;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the controller,
     * which must have one, and retryRunnable runs on that thread.
     */
    Handler retryHandler = new Handler();

    /**
     * Reset by a successful join and by the runnable once the limit is passed.
     */
    int retryCount = 0;

    // retries joining the room at most three times
    Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs one to three each call joinRoom again. A run that raises the count to 4 resets
            // it and stops without joining.
            retryCount += 1;
            if (retryCount > 3) {
                // Also removes any other copy still queued, so no stray retry fires after the
                // limit.
                retryHandler.removeCallbacks(retryRunnable);
                retryCount = 0;
            } else {
                Log.i(tag, "ILVB-Suixinbo|startEnterRoom->join room Runnable(){ " + retryCount);

                joinRoom();
            }
        }
    };


    /**
     * Both the success and the error of the role change are ignored.
     */
    public void changeRole(String role) {
        ILiveRoomManager.getInstance().changeRole(role, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {

            }
        });
    }

    /**
     * The result is shown only as a toast and a log line; the caller gets nothing back.
     */
    public void linkRequest(final String identifier) {
        ILVLiveManager.getInstance().linkRoomRequest(identifier, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                showToast("连麦成功");
                Log.i(tag, "sendLinkReq " + identifier + " succ !!");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                showToast("连麦失败");
                Log.i(tag, "sendLinkReq " + identifier + " failed:" + module + "|" + errCode + "|" + errMsg);
            }
        });
    }

    public void unlink() {
        ILVLiveManager.getInstance().unlinkRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                showToast("断开连接成功");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                showToast("断开连接失败");
            }
        });
    }

    /**
     * Besides the toast, success sends what 4, the same code command 1804 sends.
     */
    public void acceptLink(String identifier) {
        ILVLiveManager.getInstance().acceptLinkRoom(identifier, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                showToast("同意连麦");
                if (uiHandler != null) {
                    Message message = new Message();
                    message.what = 4;
                    uiHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                showToast("连麦失败");
                Log.i(tag, "unlinkRoom failed:" + module + "|" + errCode + "|" + errMsg);
            }
        });
    }

    public void refuseLink(String identifier) {
        ILVLiveManager.getInstance().refuseLinkRoom(identifier, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                showToast("拒绝连麦");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                showToast("连麦失败");
            }
        });
    }

    /**
     * roomId must be a decimal integer string, because Integer.valueOf throws
     * NumberFormatException before the SDK is called. The result goes straight to the caller's
     * callback.
     */
    public void linkRoom(String account, String roomId, String linkSig, ILiveCallBack callBack){
        ILVLiveManager.getInstance().linkRoom(Integer.valueOf(roomId), account, linkSig, callBack);
    }

    /**
     * Only a failure is logged; success does nothing.
     */
    public void setNickName(String nickName) {
        TIMFriendshipManager.getInstance().setNickName(nickName, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.w(tag, "setNickName->error:" + i + "," + s);
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * The logged-in flag is cleared only when logout succeeds; on error it stays as it was.
     */
    public void logout() {
        ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.i(tag, "IMLogout succ !");
                UserSession.getInstance().setLoggedIn(false);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e(tag, "IMLogout fail ：" + module + "|" + errCode + " msg " + errMsg);
            }
        });
    }

    /**
     * Success marks the session as logged in and then calls fetchUserSig; failure is only written
     * to the file log.
     */
    private void login(String id, String sig) {
        ILiveLoginManager.getInstance().iLiveLogin(id, sig, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                FileLogger.debug("成功登录ILIVE");
                UserSession.getInstance().setLoggedIn(true);
                fetchUserSig();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                FileLogger.debug("登录ILIVE失败");
            }
        });
    }

    /**
     * Sends no parameters. On code 0 it stores the returned userId and sig in UserSession and
     * passes them to login; a missing field throws JSONException, which is caught and printed, and
     * network errors are dropped.
     */
    private void fetchUserSig() {
        HashMap<String, String> params = new HashMap<>();
        NetworkUtils.addToQueue(
                new AppJsonRequest("http://live-api.example:8989/user/generateSig", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            switch (Integer.valueOf(jsonObject.getString("code"))) {
                                case 0:
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    String sig = dataObject.getString("sig");
                                    String userId = dataObject.getString("userId");
                                    UserSession.getInstance().setUserId(userId);
                                    UserSession.getInstance().setSig(sig);
                                    login(userId, sig);
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }, params), "getsig");
    }

    /**
     * Events 1 and 2 are only logged. Each of 3 to 6 leads to exactly one what 13 message with obj
     * false, for example 3 logs four lines and then sends it. Every event returns false.
     */
    @Override
    public boolean onEndpointsUpdateInfo(int eventid, String[] updateList) {
        switch (eventid) {
            case 1:
                Log.i(tag, "onEndpointsUpdateInfoTYPE_MEMBER_CHANGE_IN1");
                break;
            case 2:
                Log.i(tag, "onEndpointsUpdateInfoTYPE_MEMBER_CHANGE_OUT2");
                break;
            // cases 3, 5 and 4 fall through to 6
            case 3:
                Log.i(tag, "onEndpointsUpdateInfoTYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO3");
            case 5:
                Log.i(tag, "onEndpointsUpdateInfoTYPE_MEMBER_CHANGE_HAS_AUDIO5");
            case 4:
                Log.i(tag, "onEndpointsUpdateInfoTYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO4");
            case 6:
                Log.i(tag, "onEndpointsUpdateInfoTYPE_MEMBER_CHANGE_NO_AUDIO6");
                if (uiHandler != null) {
                    Message message = new Message();
                    message.what = 13;
                    message.obj = false;
                    uiHandler.sendMessage(message);
                }
                break;
            default:
                break;
        }
        return false;
    }

    private String linkUserId;

    /** Records the host this room is being linked to. */
    public void setLinkUserId(String linkUserId) {
        this.linkUserId = linkUserId;
    }
}
