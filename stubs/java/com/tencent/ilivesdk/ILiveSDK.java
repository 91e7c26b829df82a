// Stand-in for the Tencent iLive SDK (not served by any registry): the SDK entry that hands out the
// audio/video controls. No camera or microphone is driven.
package com.tencent.ilivesdk;

import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVVideoCtrl;

public class ILiveSDK {
    private static final ILiveSDK INSTANCE = new ILiveSDK();

    private final AVVideoCtrl videoCtrl = new AVVideoCtrl();
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();

    public static ILiveSDK getInstance() {
        return INSTANCE;
    }

    public AVVideoCtrl getAvVideoCtrl() {
        return videoCtrl;
    }

    public AVAudioCtrl getAvAudioCtrl() {
        return audioCtrl;
    }
}
