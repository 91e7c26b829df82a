/*
 * Runs the top bar of a player screen, with a back button that finishes the hosting activity, a
 * title, a video/audio label that toggles the mode, a viewer count and a fans entry. setVideoInfo
 * drives the bar: it fills the title and count, picks the mode, starts or stops the count poller
 * and rebuilds the fans dialog. For type 2 programs the count starts at 0, and the inner handler
 * refreshes it from LiveOnlineNumRequest every 5000 ms. Polling continues until release() or a
 * later setVideoInfo with another type stops it. Before changing mode, the toggle consults an
 * optional ModeSwitchListener.
 */
package com.brabefen.mrstudio.widget.txcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.api2.LiveOnlineNumRequest;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.widget.LiveFansDialog;

/**
 * 直播、点播的视频顶部栏
 * 返回按钮、
 * 视频类型按钮（视频，音频），
 * 点播视频标题，
 * 在线观看人数（直播模式下）
 */
public class TopView extends RelativeLayout {

    public static final int MODE_VIDEO = 1;
    public static final int MODE_AUDIO = 2;

    /**
     * Lets the host veto a mode change. Only the method for the direction being switched is asked,
     * and only when the label is tapped. Returning false leaves both mode and label unchanged.
     */
    public interface ModeSwitchListener {
        boolean canSwitchToVideo();             // 是否可以切换到视频模式

        boolean canSwitchToAudio();             // 是否可以切换到音频模式
    }


    /**
     * Holds MODE_VIDEO or MODE_AUDIO. Wherever it changes, the label text is set alongside it, so
     * the two stay in step.
     */
    private int mode = MODE_VIDEO;
    // 返回按钮
    private ImageView backButton = null;
    // 视频标题
    private TextView titleView = null;
    // 视频模式按钮
    private TextView typeView = null;
    // 视频观看人数
    private TextView countView = null;

    private TextView fansView = null;

    private Program videoInfo = null;

    private ModeSwitchListener listener = null;

    /**
     * Created with the view, so its Handler binds to the Looper of the thread that constructs the
     * view. Its callbacks run on that thread and update countView there.
     */
    private CountPoller countPoller = new CountPoller();

    /**
     * Stays null until the first setVideoInfo, so taps on the fans text do nothing before then.
     */
    private LiveFansDialog fansPopup = null;

    public TopView(Context context) {
        super(context);
        initViews();
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.layout_video_top, this);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        typeView = (TextView) findViewById(R.id.tv_type);
        countView = (TextView)findViewById(R.id.tv_count);
        fansView = (TextView)findViewById(R.id.tv_fans);

        setupBackClick();
        setupTypeToggle();
        setupFansClick();
    }

    private void setupFansClick() {
        fansView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fansPopup != null) {
                    fansPopup.show();
                }
            }
        });
    }

    /**
     * The program must be non-null, because its name is read first. A second call replaces the
     * whole state; for example, moving from a type 2 program to any other type shows the stored
     * play count and stops polling.
     */
    public void setVideoInfo(Program videoInfo) {
        this.videoInfo = videoInfo;
        titleView.setText(videoInfo.getProgramName());

        // Only type 2 gets the polled online count; every other type shows its play count once.
        if(videoInfo.getType() != 2) {
            countView.setText(videoInfo.getPlayCount() + "");
            countPoller.stop();
        } else {
            countView.setText("0");
            countPoller.start();
        }
        // 根据mp3结尾更改方式
        String url = videoInfo.getResourceUrl();
        if (url != null && url.endsWith("mp3")) {
            mode = MODE_AUDIO;
            typeView.setText("音频");
        } else {
            mode = MODE_VIDEO;
            typeView.setText("视频");
        }
        // This check runs after the URL check and sets mode and label in both branches, so the
        // final state follows getIsAudio() == 1 alone.
        if(videoInfo != null && videoInfo.getIsAudio() == 1){
            mode = MODE_AUDIO;
            typeView.setText("音频");
        } else {
            mode = MODE_VIDEO;
            typeView.setText("视频");
        }

        // The previous dialog gets reload() before it is dropped and replaced by a new one for
        // this program's id.
        if (fansPopup != null) {
            fansPopup.reload();
        }
        fansPopup = new LiveFansDialog(getContext());
        fansPopup.addFan(videoInfo.getProgramId());
    }

    // 返回按钮处理
    private void setupBackClick() {
        // Assumes the view's context is an Activity; with any other context the tap throws
        // ClassCastException.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });

    }

    // 切换模式按钮处理
    private void setupTypeToggle() {
        // With no listener the toggle flips freely. With one, it flips only when the matching
        // can-switch method returns true. Only the mode field and the label change here.
        typeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换到音频模式
                if (mode == MODE_VIDEO) {
                    if (listener != null) {
                        if (listener.canSwitchToAudio()) {
                            mode = MODE_AUDIO;
                            typeView.setText("音频");
                        }
                    } else {
                        mode = MODE_AUDIO;
                        typeView.setText("音频");
                    }
                } else {
                    if (listener != null) {
                        if (listener.canSwitchToVideo()) {
                            mode = MODE_VIDEO;
                            typeView.setText("视频");
                        }
                    } else {
                        mode = MODE_VIDEO;
                        typeView.setText("视频");
                    }
                }
            }
        });
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the bar's layout space, so content below it does not move when it hides.
        setVisibility(View.INVISIBLE);
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void setOnTopListener(ModeSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Stops polling and reloads the fans dialog. A later setVideoInfo with a type 2 program starts
     * polling again.
     */
    public void release() {
        countPoller.stop();
        if (fansPopup != null) {
            fansPopup.reload();
        }
    }

    @SuppressLint("HandlerLeak")
    private class CountPoller extends Handler {
        /**
         * Starts true so that the first start() posts without trying to stop anything.
         */
        private boolean stopped = true;
        /**
         * Refers to the request still in flight and is cleared when that request reports back, so
         * stop() cancels only a pending request.
         */
        private LiveOnlineNumRequest task;
        private Runnable pollTask = new Runnable() {

            @Override
            public void run() {
                // Reads videoInfo on every poll, so the count follows whichever program
                // setVideoInfo set last.
                task = new LiveOnlineNumRequest(videoInfo.getProgramId()) {

                    @Override
                    protected void onError(String message) {
                        // A failure still schedules the next poll, so polling keeps going
                        // until stop().
                        task = null;
                        postDelayed(pollTask, 5000);
                    }

                    @Override
                    protected void onOnlineNum(int num) {
                        task = null;
                        countView.setText(num + "");
                        postDelayed(pollTask, 5000);
                    }
                };
                task.execute();
            }
        };

        public CountPoller() {
        }

        /**
         * Stops a running cycle first, removing any queued poll and cancelling any in-flight
         * request, so only one chain runs. The first poll is posted without delay.
         */
        public void start() {
            if (!stopped) {
                stop();
            }
            stopped = false;
            post(pollTask);
        }

        public void stop() {
            // Repeated calls are harmless, because the body runs only while a cycle is active.
            if (!stopped) {
                stopped = true;
                removeCallbacks(pollTask);
                if (task != null) {
                    task.cancel();
                }
            }
        }
    }


}
