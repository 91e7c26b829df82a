// Stand-in for the Tencent iLive SDK (not served by any registry): the room the user is in, the IM
// group bound to it, its camera/microphone switches, stream push and recording. No audio or video is
// captured or sent: the calls keep the room's state and answer through their callbacks on the main
// thread.
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.TIMGroupManager;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.data.ILivePushRes;
import com.tencent.ilivesdk.view.AVRootView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one shared room state in the single instance: enterRoom and leaveRoom set and clear it,
 * and the entered flag gates role changes, camera, microphone, quitting, starting a push and
 * starting a recording. Methods that take a callback return 0 even when they fail; the failure
 * goes to onError with code -1, posted to the main looper, and a null callback is skipped. Push
 * channel ids count up from 1 across pushes, so after two pushes the current id is 2, and
 * stopPushStream accepts only that id. bindIMGroupId joins the IM group with no callback, and
 * leaving the room does not unbind it.
 */
public class ILiveRoomManager {
    private static final String MODULE = "ILiveRoomManager";
    private static final ILiveRoomManager INSTANCE = new ILiveRoomManager();

    private int roomId;
    private boolean entered;
    private String role;
    private String groupId;
    private int cameraId;
    private boolean cameraOn;
    private boolean micOn;
    private boolean paused;
    private boolean recording;
    private float beauty;
    private float white;
    private long lastChannelId;
    private long pushChannelId;
    private AVRootView rootView;

    public static ILiveRoomManager getInstance() {
        return INSTANCE;
    }

    /** Puts the user into a room (used by the live manager when a room is created or joined). */
    public void enterRoom(int roomId, ILiveRoomOption option) {
        this.roomId = roomId;
        this.entered = true;
        this.role = option.getControlRole();
        this.cameraOn = option.isAutoCamera();
        this.micOn = option.isAutoMic();
        this.recording = false;
        this.pushChannelId = 0;
    }

    /** Takes the user out of the room, closing the camera, microphone, push and recording. */
    public void leaveRoom() {
        entered = false;
        roomId = 0;
        cameraOn = false;
        micOn = false;
        recording = false;
        pushChannelId = 0;
        if (rootView != null) {
            rootView.clearUserView();
        }
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int bindIMGroupId(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return -1;
        }
        this.groupId = groupId;
        TIMGroupManager.getInstance().applyJoinGroup(groupId, "", null);
        return 0;
    }

    public String getIMGroupId() {
        return groupId;
    }

    public int unBindIMGroupId() {
        groupId = null;
        return 0;
    }

    public void changeRole(String role, ILiveCallBack callBack) {
        if (!entered) {
            error(callBack, "not in a room");
            return;
        }
        this.role = role;
        success(callBack, null);
    }

    public int enableBeauty(float value) {
        beauty = value;
        return 0;
    }

    public int enableWhite(float value) {
        white = value;
        return 0;
    }

    public int enableCamera(int cameraId, boolean enable) {
        if (!entered) {
            return -1;
        }
        this.cameraId = cameraId;
        this.cameraOn = enable;
        return 0;
    }

    public int enableMic(boolean enable) {
        if (!entered) {
            return -1;
        }
        this.micOn = enable;
        return 0;
    }

    public int getCurCameraId() {
        return cameraId;
    }

    public int switchCamera(int cameraId) {
        if (cameraId != 0 && cameraId != 1) {
            return -1;
        }
        this.cameraId = cameraId;
        return 0;
    }

    public int getRoomId() {
        return roomId;
    }

    public AVRootView getRoomView() {
        return rootView;
    }

    public int initAvRootView(AVRootView view) {
        this.rootView = view;
        return 0;
    }

    public boolean isEnterRoom() {
        return entered;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public int quitRoom(ILiveCallBack callBack) {
        if (!entered) {
            error(callBack, "not in a room");
            return 0;
        }
        leaveRoom();
        success(callBack, null);
        return 0;
    }

    public int startPushStream(ILivePushOption option, ILiveCallBack<ILivePushRes> callBack) {
        if (!entered) {
            error(callBack, "not in a room");
            return 0;
        }
        pushChannelId = ++lastChannelId;
        success(callBack, new ILivePushRes(pushChannelId));
        return 0;
    }

    public int stopPushStream(long channelId, ILiveCallBack callBack) {
        if (channelId == 0 || channelId != pushChannelId) {
            error(callBack, "no such push channel");
            return 0;
        }
        pushChannelId = 0;
        success(callBack, null);
        return 0;
    }

    public int startRecordVideo(ILiveRecordOption option, ILiveCallBack callBack) {
        if (!entered) {
            error(callBack, "not in a room");
            return 0;
        }
        recording = true;
        success(callBack, null);
        return 0;
    }

    public int stopRecordVideo(ILiveCallBack<List<String>> callBack) {
        if (!recording) {
            error(callBack, "not recording");
            return 0;
        }
        recording = false;
        // nothing was captured, so the recording holds no files
        success(callBack, new ArrayList<String>());
        return 0;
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

    private static void error(final ILiveCallBack callBack, final String message) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(MODULE, -1, message);
            }
        });
    }
}
