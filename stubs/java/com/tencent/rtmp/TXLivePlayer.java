// Stand-in for the Tencent RTMP SDK (not served by any registry): the live/VOD stream player. It
// decodes nothing: it keeps the play state (playing, paused, position) and reports through the
// listener, on the main thread, that a started stream is loading and has begun. A VOD stream (play
// types 2-4) is opened over HTTP first: the media server answers its description, JSON
// {"data": {"duration": seconds, "width": px, "height": px}}; then the stream reports its size,
// begins, advances one second per second of the main looper's clock while not paused (a progress
// event each second) and ends at its length. An address that can't be opened reports
// PLAY_ERR_NET_DISCONNECT.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
    private int duration;
    /** Counts the streams started, so events of a stopped or replaced stream are dropped. */
    private int stream;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Advances the VOD stream being played, one second a run. */
    private Runnable ticker;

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
        this.duration = 0;
        stream++;
        report(TXLiveConstants.PLAY_EVT_PLAY_LOADING, new Bundle());
        if (playType >= 2) {
            open(url, stream);
        } else {
            report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
        }
        return 0;
    }

    public int stopPlay(boolean async) {
        playing = false;
        paused = false;
        stream++;
        return 0;
    }

    public void pause() {
        if (playing) {
            paused = true;
        }
    }

    public void resume() {
        if (paused && playing && ticker != null) {
            main.removeCallbacks(ticker);
            main.postDelayed(ticker, 1000);
        }
        paused = false;
    }

    public int seek(int seconds) {
        if (!playing || seconds < 0) {
            return -1;
        }
        position = duration > 0 ? Math.min(seconds, duration) : seconds;
        return 0;
    }

    /** Reads the VOD stream's description on a worker thread, then begins it on the main thread. */
    private void open(final String address, final int opened) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle size = new Bundle();
                int length = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                        JSONObject media = new JSONObject(out.toString("UTF-8")).getJSONObject("data");
                        length = media.getInt("duration");
                        size.putInt(TXLiveConstants.EVT_PARAM1, media.optInt("width"));
                        size.putInt(TXLiveConstants.EVT_PARAM2, media.optInt("height"));
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    length = 0;
                }
                final int seconds = length;
                final Bundle resolution = size;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (opened != stream) {
                            return;
                        }
                        if (seconds <= 0) {
                            playing = false;
                            deliver(TXLiveConstants.PLAY_ERR_NET_DISCONNECT, new Bundle());
                            return;
                        }
                        duration = seconds;
                        deliver(TXLiveConstants.PLAY_EVT_CHANGE_RESOLUTION, resolution);
                        deliver(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
                        ticker = tick(opened);
                        main.postDelayed(ticker, 1000);
                    }
                });
            }
        }).start();
    }

    /** One second of a VOD stream: the position advances, then progress or the end is reported. */
    private Runnable tick(final int ticking) {
        return new Runnable() {
            @Override
            public void run() {
                if (ticking != stream || !playing || paused) {
                    return;
                }
                position = Math.min(position + 1, duration);
                Bundle progress = new Bundle();
                progress.putInt(TXLiveConstants.EVT_PLAY_PROGRESS, position);
                progress.putInt(TXLiveConstants.EVT_PLAY_DURATION, duration);
                deliver(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, progress);
                if (position >= duration) {
                    playing = false;
                    deliver(TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
                } else {
                    main.postDelayed(this, 1000);
                }
            }
        };
    }

    private void deliver(int event, Bundle param) {
        if (listener != null) {
            listener.onPlayEvent(event, param);
        }
    }

    private void report(final int event, final Bundle param) {
        final int started = stream;
        main.post(new Runnable() {
            @Override
            public void run() {
                // a stream stopped or replaced before the event arrives reports nothing more
                if (playing && started == stream) {
                    deliver(event, param);
                }
            }
        });
    }
}
