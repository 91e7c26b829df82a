// Stand-in for the Tencent AV SDK (not served by any registry): the audio control. There is no
// microphone, so a registered audio data callback is kept but never given a frame.
package com.tencent.av.sdk;

public class AVAudioCtrl {

    public interface RegistAudioDataCompleteCallbackWithByteBuffer {
        int onComplete(AudioFrameWithByteBuffer frame, int srcType);
    }

    public static class AudioFrameWithByteBuffer {
    }

    private final RegistAudioDataCompleteCallbackWithByteBuffer[] callbacks =
            new RegistAudioDataCompleteCallbackWithByteBuffer[16];

    public int registAudioDataCallbackWithByteBuffer(int srcType,
            RegistAudioDataCompleteCallbackWithByteBuffer callback) {
        if (srcType < 0 || srcType >= callbacks.length) {
            return -1;
        }
        callbacks[srcType] = callback;
        return 0;
    }
}
