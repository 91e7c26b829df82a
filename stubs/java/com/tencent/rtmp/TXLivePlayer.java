// Stand-in for the Tencent RTMP SDK (not served by any registry): the live/VOD stream player. It
// decodes nothing: it keeps the play state (playing, paused, position) and reports through the
// listener, on the main thread, that a started stream is loading and has begun.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    private final Context context;
    private TXCloudVideoView playerView;
    private TXLivePlayConfig config;
    private ITXLivePlayListener listener;
    private boolean hardwareDecode;
    private int renderMode;
    private int renderRotation;
    private String url;
    private int playType;
    private boolean playing;
    private boolean paused;
    private int position;

    public TXLivePlayer(Context context) {
        this.context = context;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public boolean enableHardwareDecode(boolean enable) {
        this.hardwareDecode = enable;
        return true;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        this.renderRotation = rotation;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /** Answers 0 when the stream is started, -1 when there is no address. */
    public int startPlay(String url, int playType) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        this.url = url;
        this.playType = playType;
        this.playing = true;
        this.paused = false;
        this.position = 0;
        report(TXLiveConstants.PLAY_EVT_PLAY_LOADING);
        report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
        return 0;
    }

    public int stopPlay(boolean async) {
        playing = false;
        paused = false;
        return 0;
    }

    public void pause() {
        if (playing) {
            paused = true;
        }
    }

    public void resume() {
        paused = false;
    }

    public int seek(int seconds) {
        if (!playing || seconds < 0) {
            return -1;
        }
        position = seconds;
        return 0;
    }

    private void report(final int event) {
        final String started = url;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // a stream stopped or replaced before the event arrives reports nothing more
                if (listener != null && playing && started.equals(url)) {
                    listener.onPlayEvent(event, new Bundle());
                }
            }
        });
    }
}
