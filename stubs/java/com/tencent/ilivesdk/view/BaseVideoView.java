// Stand-in for the Tencent iLive SDK (not served by any registry): the base of the room's video
// slots, with their render modes.
package com.tencent.ilivesdk.view;

public class BaseVideoView {

    public enum BaseRenderMode {
        BLACK_TO_FILL
    }

    protected BaseRenderMode diffDirectionRenderMode;

    public void setDiffDirectionRenderMode(BaseRenderMode mode) {
        this.diffDirectionRenderMode = mode;
    }
}
