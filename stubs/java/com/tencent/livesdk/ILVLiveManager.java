// Stand-in for the Tencent live SDK (not served by any registry): creating, joining, switching and
// leaving live rooms, going on and off the video, linking rooms, and sending custom commands. No
// audio or video flows: room calls keep the room's state (ILiveRoomManager) and answer through
// their callbacks on the main thread. Commands travel as IM messages (TIMConversation); the ones
// that reach this user while in a room are handed to the listener given in init(ILVLiveConfig).
package com.tencent.livesdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ILVLiveManager implements TIMMessageListener {
    private static final String MODULE = "ILVLiveManager";
    /** Error code of an enter request while the user is already in a room. */
    private static final int ERR_ALREADY_IN_ROOM = 1003;
    /** Marks the custom element that carries a room command. */
    private static final String CMD_DESC = "ILVCustomCmd";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final ILVLiveManager INSTANCE = new ILVLiveManager();

    private final List<String> linkedUsers = new ArrayList<String>();
    private ILVLiveConfig.ILVLiveMsgListener msgListener;

    private ILVLiveManager() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public static ILVLiveManager getInstance() {
        return INSTANCE;
    }

    public int init(ILVLiveConfig config) {
        this.msgListener = config == null ? null : config.getLiveMsgListener();
        return 0;
    }

    public int createRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        return enter(roomId, option, callBack);
    }

    public int joinRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        return enter(roomId, option, callBack);
    }

    public int switchRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        if (!room().isEnterRoom()) {
            error(callBack, -1, "not in a room");
            return 0;
        }
        room().leaveRoom();
        linkedUsers.clear();
        return enter(roomId, option, callBack);
    }

    private int enter(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        if (TIMManager.getInstance().getLoginUser() == null) {
            error(callBack, -1, "not logged in");
        } else if (roomId <= 0 || option == null) {
            error(callBack, -1, "invalid room " + roomId);
        } else if (room().isEnterRoom()) {
            error(callBack, ERR_ALREADY_IN_ROOM, "already in room " + room().getRoomId());
        } else {
            room().enterRoom(roomId, option);
            success(callBack, null);
        }
        return 0;
    }

    public int quitRoom(ILiveCallBack callBack) {
        linkedUsers.clear();
        return room().quitRoom(callBack);
    }

    public int setAvVideoView(AVRootView view) {
        return room().initAvRootView(view);
    }

    /**
     * The command travels as a custom IM element marked with CMD_DESC, whose data is UTF-8 JSON
     * with the keys cmd and param; a null param is sent as an empty string. onNewMessages parses
     * exactly this shape, so the two must change together.
     */
    public int sendCustomCmd(final ILVCustomCmd cmd, final ILiveCallBack<TIMMessage> callBack) {
        if (cmd == null) {
            return -1;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("cmd", cmd.getCmd());
            payload.put("param", cmd.getParam() == null ? "" : cmd.getParam());
        } catch (JSONException e) {
            return -1;
        }
        TIMCustomElem elem = new TIMCustomElem();
        elem.setDesc(CMD_DESC);
        elem.setData(payload.toString().getBytes(UTF8));
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        TIMConversationType type = cmd.getType() == ILVText.ILVTextType.eC2CMsg
                ? TIMConversationType.C2C : TIMConversationType.Group;
        // a group command without a destination goes to the IM group bound to the room
        String destId = type == TIMConversationType.Group && TextUtils.isEmpty(cmd.getDestId())
                ? room().getIMGroupId() : cmd.getDestId();
        TIMManager.getInstance().getConversation(type, destId).sendMessage(message,
                new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        if (callBack != null) {
                            callBack.onError(MODULE, code, desc);
                        }
                    }

                    @Override
                    public void onSuccess(TIMMessage data) {
                        if (callBack != null) {
                            callBack.onSuccess(data);
                        }
                    }
                });
        return 0;
    }

    public void upToVideoMember(String role, boolean camera, boolean mic,
            ILiveCallBack<ILVChangeRoleRes> callBack) {
        if (!room().isEnterRoom()) {
            error(callBack, -1, "not in a room");
            return;
        }
        room().setRole(role);
        room().enableCamera(room().getCurCameraId(), camera);
        room().enableMic(mic);
        success(callBack, new ILVChangeRoleRes());
    }

    public void downToNorMember(String role, ILiveCallBack<ILVChangeRoleRes> callBack) {
        if (!room().isEnterRoom()) {
            error(callBack, -1, "not in a room");
            return;
        }
        room().setRole(role);
        room().enableCamera(room().getCurCameraId(), false);
        room().enableMic(false);
        success(callBack, new ILVChangeRoleRes());
    }

    /**
     * In this stub these three requests send nothing. Each one only checks that the user is in a
     * room and that the id is not empty, then answers success.
     */
    public int linkRoomRequest(String toId, ILiveCallBack callBack) {
        return inRoomWith(toId, callBack);
    }

    public int acceptLinkRoom(String id, ILiveCallBack callBack) {
        return inRoomWith(id, callBack);
    }

    public int refuseLinkRoom(String id, ILiveCallBack callBack) {
        return inRoomWith(id, callBack);
    }

    /**
     * Here linking only records accountId once, after the checks, and makes no link to the other
     * room. quitRoom, switchRoom and unlinkRoom clear the list.
     */
    public int linkRoom(int roomId, String accountId, String sign, ILiveCallBack callBack) {
        if (!room().isEnterRoom()) {
            error(callBack, -1, "not in a room");
        } else if (roomId <= 0 || TextUtils.isEmpty(accountId) || TextUtils.isEmpty(sign)) {
            error(callBack, -1, "invalid link to room " + roomId);
        } else {
            if (!linkedUsers.contains(accountId)) {
                linkedUsers.add(accountId);
            }
            success(callBack, null);
        }
        return 0;
    }

    public int unlinkRoom(ILiveCallBack callBack) {
        if (!room().isEnterRoom()) {
            error(callBack, -1, "not in a room");
            return 0;
        }
        linkedUsers.clear();
        success(callBack, null);
        return 0;
    }

    public List<String> getCurrentLinkedUserArray() {
        return new ArrayList<String>(linkedUsers);
    }

    /** Hands each message that reached this user in a room to the live message listener. */
    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        if (msgListener == null || !room().isEnterRoom()) {
            return false;
        }
        for (TIMMessage message : messages) {
            TIMElem elem = message.getElement(0);
            ILVText.ILVTextType type = message.getConversation() != null
                    && message.getConversation().getType() == TIMConversationType.C2C
                    ? ILVText.ILVTextType.eC2CMsg : ILVText.ILVTextType.eGroupMsg;
            String destId = message.getConversation() == null ? null : message.getConversation().getPeer();
            if (elem instanceof TIMCustomElem && CMD_DESC.equals(((TIMCustomElem) elem).getDesc())) {
                try {
                    // If a command's data is not JSON, or has no integer cmd, getInt throws and
                    // the message goes to onNewOtherMsg instead of onNewCustomMsg.
                    JSONObject payload = new JSONObject(new String(((TIMCustomElem) elem).getData(), UTF8));
                    ILVCustomCmd cmd = new ILVCustomCmd();
                    cmd.setCmd(payload.getInt("cmd"));
                    cmd.setParam(payload.optString("param"));
                    cmd.setType(type);
                    cmd.setDestId(destId);
                    msgListener.onNewCustomMsg(cmd, message.getSender(), message.getSenderProfile());
                } catch (JSONException e) {
                    msgListener.onNewOtherMsg(message);
                }
            } else if (elem instanceof TIMTextElem) {
                ILVText text = new ILVText();
                text.setText(((TIMTextElem) elem).getText());
                text.setType(type);
                text.setDestId(destId);
                msgListener.onNewTextMsg(text, message.getSender(), message.getSenderProfile());
            } else {
                msgListener.onNewOtherMsg(message);
            }
        }
        return false;
    }

    private int inRoomWith(String id, ILiveCallBack callBack) {
        if (!room().isEnterRoom()) {
            error(callBack, -1, "not in a room");
        } else if (TextUtils.isEmpty(id)) {
            error(callBack, -1, "no user id");
        } else {
            success(callBack, null);
        }
        return 0;
    }

    private static ILiveRoomManager room() {
        return ILiveRoomManager.getInstance();
    }

    @SuppressWarnings("unchecked")
    private static void success(final ILiveCallBack callBack, final Object data) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(data);
            }
        });
    }

    private static void error(final ILiveCallBack callBack, final int code, final String message) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(MODULE, code, message);
            }
        });
    }
}
