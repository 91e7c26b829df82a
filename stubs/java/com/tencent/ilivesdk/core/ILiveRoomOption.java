// Stand-in for the Tencent iLive SDK (not served by any registry): the options of a room to create
// or join. Each builder call returns the option itself.
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveMemStatusLisenter;

public class ILiveRoomOption {

    public interface onRoomDisconnectListener {
        void onRoomDisconnect(int errCode, String errMsg);
    }

    private final String hostId;
    private boolean autoCamera;
    private boolean autoMic = true;
    private boolean autoFocus;
    private boolean imSupport = true;
    private int videoMode;
    private int videoRecvMode;
    private long authBits;
    private String controlRole;
    /**
     * Nothing in this stub ever calls either listener back, so a room never reports a disconnect
     * or a member change, while the SDK calls them when those events happen.
     */
    private onRoomDisconnectListener disconnectListener;
    private ILiveMemStatusLisenter memberStatusListener;

    public ILiveRoomOption(String hostId) {
        this.hostId = hostId;
    }

    public ILiveRoomOption autoCamera(boolean autoCamera) {
        this.autoCamera = autoCamera;
        return this;
    }

    public ILiveRoomOption autoMic(boolean autoMic) {
        this.autoMic = autoMic;
        return this;
    }

    public ILiveRoomOption autoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        return this;
    }

    public ILiveRoomOption videoMode(int videoMode) {
        this.videoMode = videoMode;
        return this;
    }

    public ILiveRoomOption controlRole(String controlRole) {
        this.controlRole = controlRole;
        return this;
    }

    public ILiveRoomOption authBits(long authBits) {
        this.authBits = authBits;
        return this;
    }

    public ILiveRoomOption videoRecvMode(int videoRecvMode) {
        this.videoRecvMode = videoRecvMode;
        return this;
    }

    public ILiveRoomOption imsupport(boolean imSupport) {
        this.imSupport = imSupport;
        return this;
    }

    public ILiveRoomOption roomDisconnectListener(onRoomDisconnectListener listener) {
        this.disconnectListener = listener;
        return this;
    }

    public ILiveRoomOption setRoomMemberStatusLisenter(ILiveMemStatusLisenter listener) {
        this.memberStatusListener = listener;
        return this;
    }

    public String getControlRole() {
        return controlRole;
    }

    public boolean isAutoCamera() {
        return autoCamera;
    }

    public boolean isAutoMic() {
        return autoMic;
    }
}
