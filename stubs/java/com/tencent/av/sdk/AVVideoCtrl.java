// Stand-in for the Tencent AV SDK (not served by any registry): the video control. There is no
// camera: getCamera() and getCameraHandler() answer null, and no preview frames are produced.
package com.tencent.av.sdk;

public class AVVideoCtrl {

    public interface LocalVideoPreProcessCallback {
    }

    public interface AfterPreviewListener {
        void onFrameReceive(VideoFrame frame);
    }

    public static class VideoFrame {
        public byte[] data;
        public int width;
        public int height;
        public int rotate;
        public int videoFormat;
    }

    private LocalVideoPreProcessCallback preProcessCallback;
    private AfterPreviewListener afterPreviewListener;

    public Object getCamera() {
        return null;
    }

    public Object getCameraHandler() {
        return null;
    }

    public void setLocalVideoPreProcessCallback(LocalVideoPreProcessCallback callback) {
        this.preProcessCallback = callback;
    }

    public void setAfterPreviewListener(AfterPreviewListener listener) {
        this.afterPreviewListener = listener;
    }
}
