/*
 * Wraps a Tencent live player in a frame layout: init puts a cloud video view inside at full size
 * and points the player at it, setDataSource starts a source, and play, pause, seekTo and stop
 * drive it. Player events come back through onPlayEvent, which stores the video size and play
 * position before forwarding them. started records whether a start succeeded, so play can restart
 * the last source after stop or an error. release comes last, since it detaches the listener and
 * destroys the render view.
 */
package com.brabefen.mrstudio.ilive;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Player view for live and recorded programs: a TXCloudVideoView driven by a TXLivePlayer. The
 * data-source type is the player's play type (0 live rtmp, 1 live flv, 2 vod flv, 3 vod hls,
 * 4 vod other). Times are in seconds, as the control bar shows them; a total time of 0 means live or
 * not known. The player's loading, size, begin, progress, end and error events are handed on.
 */
public class VideoView extends FrameLayout implements ITXLivePlayListener {
    private TXCloudVideoView cloudView;
    private TXLivePlayer player;
    private PlayListener listener;
    private String url;
    private int type;
    /**
     * True only between a successful startPlay and a stop or error event; play uses it to choose
     * between resuming and starting over.
     */
    private boolean started;
    private int currentTime;
    private int totalTime;
    private int videoWidth;
    private int videoHeight;

    public interface PlayListener {
        void onLoading();

        void onLoaded();

        void onVideoSizeChanged(int width, int height, float aspectRatio);

        void onProgress(int position, int totalTime, float downloadRate);

        void onError();

        void onFinished();
    }

    public VideoView(Context context) {
        super(context);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        cloudView = new TXCloudVideoView(context);
        addView(cloudView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player = new TXLivePlayer(context);
        player.setPlayerView(cloudView);
        player.setPlayListener(this);
    }

    public void setRenderMode(int mode) {
        player.setRenderMode(mode);
    }

    public void setOnPlayListener(PlayListener listener) {
        this.listener = listener;
    }

    /** Width over height of the video, 0 while its size is not known. */
    public float getVideoRatio() {
        // Example: 1280 by 720 gives about 1.78; when either side is 0 the result is 0 instead of
        // a division by zero.
        return getVideoWidth() == 0 || getVideoHeight() == 0 ? 0 : (float) getVideoWidth() / getVideoHeight();
    }

    public void setDataSource(String url, int type) {
        this.url = url;
        this.type = type;
        this.currentTime = 0;
        this.totalTime = 0;
        // Any earlier source is stopped before the new one starts, and the times are reset so the
        // old progress is not shown for the new source.
        player.stopPlay(true);
        // Only a 0 result from startPlay counts as started; any other value is reported to the
        // listener as an error at once.
        started = player.startPlay(url, type) == 0;
        if (!started && listener != null) {
            listener.onError();
        }
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void seekTo(int time) {
        // currentTime follows the seek only when the player returns 0; the next progress event
        // overwrites it in any case.
        if (player.seek(time) == 0) {
            currentTime = time;
        }
    }

    public void play() {
        // After stop or a failed start, play starts the saved url and type over instead of
        // resuming.
        if (started) {
            player.resume();
        } else if (url != null) {
            setDataSource(url, type);
        }
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.resume();
    }

    public void stop() {
        player.stopPlay(true);
        started = false;
    }

    public void release() {
        stop();
        player.setPlayListener(null);
        cloudView.onDestroy();
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        // Without a listener, events are dropped before anything is stored, so the video size and
        // times stay unchanged until one is set.
        if (listener == null) {
            return;
        }
        if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
            listener.onLoading();
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            listener.onLoaded();
        } else if (event == TXLiveConstants.PLAY_EVT_CHANGE_RESOLUTION) {
            videoWidth = param.getInt(TXLiveConstants.EVT_PARAM1);
            videoHeight = param.getInt(TXLiveConstants.EVT_PARAM2);
            listener.onVideoSizeChanged(videoWidth, videoHeight, getVideoRatio());
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            currentTime = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS);
            totalTime = param.getInt(TXLiveConstants.EVT_PLAY_DURATION);
            listener.onProgress(currentTime, totalTime, 0);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            listener.onFinished();
        } else if (event < 0) {
            started = false;
            listener.onError();
        }
    }

    @Override
    public void onNetStatus(Bundle status) {
    }
}
