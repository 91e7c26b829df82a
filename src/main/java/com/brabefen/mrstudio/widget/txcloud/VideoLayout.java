/*
 * Hosts the video player, poster, status overlay, top bar, control bar and an ad label, and adapts
 * the layout between a 16:9 portrait band and full height. A program is passed to setProgram; the
 * layout either plays its URL directly or first asks the ad request for an ad URL and switches to
 * the program when the ad finishes. Player callbacks and touch events decide which bars show,
 * while HideHandler hides them after five idle seconds. For type-2 programs, a playback error or
 * end queries the play address, which opens the reminder dialog, and a five-second poll refreshes
 * up to five viewer avatars. release must be called to stop the player, the requests and the
 * pending poll callbacks.
 */
package com.brabefen.mrstudio.widget.txcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.api.AdInfoRequest;
import com.brabefen.mrstudio.api.PlayAddressRequest;
import com.brabefen.mrstudio.api2.LiveRankingRequest;
import com.brabefen.mrstudio.model.LivePullAddress;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.ilive.VideoView;
import com.brabefen.mrstudio.widget.LiveImageView;
import com.brabefen.mrstudio.widget.UrlImageView;
import com.brabefen.mrstudio.widget.MessageDialog;
import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.tinyframework.widget.LabelView;

import java.util.ArrayList;

/**
 * 视频播放布局
 * 针对视频播放的横竖屏适配进行了封装
 * 1，视频加载前，状态相应，缓冲等显示控制
 * 2，播放状态显示控制，视频5秒无操作隐藏控制栏
 * 3，视频拖动，横竖屏切换
 * 4，宽高比大于1.5与不大于1.5的视频适配
 */
public class VideoLayout extends RelativeLayout{

    /**
     * Values stored in errorAction. initErrorDialog assigns them as the literals 1 and 2, and the
     * reminder's onConfirm compares against these constants, so the two places must stay equal.
     */
    private static final int PORTRAIT_FLAG = 1;
    private static final int LANDSCAPE_FLAG = 2;

    /**
     * Static, so one label is shared by every instance: each initAdLabel overwrites it with the
     * newest layout's label, and isAdShowing reads that one.
     */
    private static LabelView adLabel = null;

    /* 非正方型视频播放, 视频比例, 宽高比 */
    private static float ratioThreshold = 1.5F;
    /**
     * Portrait band height as a fraction of the screen width, e.g. 1080 px wide gives (int)(1080 *
     * 0.5625) = 607 px.
     */
    private static float portraitHeightRatio = 9f / 16f;
    /**
     * Static and refreshed in every initViews, so it holds the width read by the most recently
     * built layout.
     */
    private static int screenWidth = 0;

    /* 5秒无操作隐藏UI */
    private HideHandler hideHandler;
    /* 错误处理 */
    private int errorAction = 0;
    /* 播放器尺寸回调 */
    private OnSizeListener sizeListener;
    /**
     * Each of these view fields is bound from the inflated layout in initViews, and the listeners
     * below use them without null checks.
     */
    private VideoView videoView;
    private AdjustView adjustView;
    private UrlImageView posterImage;
    private LinearLayout headerLayout;
    private StatusView statusView;
    private TopView topView;
    private ControlView controlView;
    private MessageDialog reminderDialog;
    private Program videoInfo;
    /**
     * Play-address request; its result shows reminderDialog and sets errorAction, so it is created
     * after initReminder.
     */
    private PlayAddressRequest errorDialog;
    private LiveRankingRequest viewerLoader;
    /**
     * Every avatar built by the viewer poll is kept here so release can reach each of them.
     */
    private ArrayList<LiveImageView> avatarViews;
    /**
     * Ad-info request; on success or error it is the one that gives videoView its data source when
     * setProgram asked for an ad.
     */
    private AdInfoRequest playUrlLoader;
    /* 是否正在播放广告 */
    private boolean adShowing;
    /**
     * Carries the five-second viewer re-poll runnables; release clears all of its callbacks.
     */
    private final Handler pollHandler = new Handler();



    /**
     * All three constructors reset the same fields and call initViews, which casts the context to
     * Activity, so the view must be created with an Activity context.
     */
    public VideoLayout(Context context) {
        super(context);
        this.videoView = null;
        this.adjustView = null;
        this.posterImage = null;
        this.headerLayout = null;
        this.statusView = null;
        this.topView = null;
        this.controlView = null;
        this.reminderDialog = null;
        this.videoInfo = null;
        this.sizeListener = null;
        this.avatarViews = new ArrayList<>();
        this.hideHandler = new HideHandler();
        this.adShowing = false;
        this.errorDialog = null;
        this.viewerLoader = null;
        this.playUrlLoader = null;
        this.errorAction = 0;
        initViews();
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.videoView = null;
        this.adjustView = null;
        this.posterImage = null;
        this.headerLayout = null;
        this.statusView = null;
        this.topView = null;
        this.controlView = null;
        this.reminderDialog = null;
        this.videoInfo = null;
        this.sizeListener = null;
        this.avatarViews = new ArrayList<>();
        this.hideHandler = new HideHandler();
        this.adShowing = false;
        this.errorDialog = null;
        this.viewerLoader = null;
        this.playUrlLoader = null;
        this.errorAction = 0;
        initViews();
    }

    public VideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.videoView = null;
        this.adjustView = null;
        this.posterImage = null;
        this.headerLayout = null;
        this.statusView = null;
        this.topView = null;
        this.controlView = null;
        this.reminderDialog = null;
        this.videoInfo = null;
        this.sizeListener = null;
        this.avatarViews = new ArrayList<>();
        this.hideHandler = new HideHandler();
        this.adShowing = false;
        this.errorDialog = null;
        this.viewerLoader = null;
        this.playUrlLoader = null;
        this.errorAction = 0;
        initViews();
    }



    /**
     * 触摸交互处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The super result is returned unchanged, so this method only observes touches and never
        // takes them from child views.
        boolean result = super.onInterceptTouchEvent(ev);
        if (videoInfo != null) {
            // Only taps in the band between the top bar and the control bar toggle the bars. For
            // example, with a height of 600, a control bar of 80 and a top bar of 60, y must lie
            // strictly between 60 and 520.
            int eventY = (int) ev.getY();
            boolean enabled = eventY < getHeight() - controlView.getHeight()
                    && eventY > topView.getHeight();
            if (ev.getAction() == MotionEvent.ACTION_UP && !adjustView.isAdjusting()
                    && enabled) {
                // A tap while the bars show hides both and cancels the pending timer.
                if (topView.isVisible()) {
                    topView.hide();
                    controlView.hide();
                    hideHandler.cancelHide();
                } else {
                    /* 类型2为直播节目 */
                    if (videoView.getVideoRatio() > ratioThreshold
                            || videoInfo.getType() != 2) {
                        topView.show();
                        controlView.show();
                        hideHandler.scheduleHide();
                    } else if (videoView.getVideoRatio() == 0) {
                        topView.show();
                        hideHandler.scheduleHide();
                    }
                }
            } else {
                // Any other event (down, move, a tap outside the band or during a drag adjustment)
                // restarts the five-second countdown, so the bars stay up while the user
                // interacts.
                hideHandler.scheduleHide();
            }
        }
        return result;
    }



    /**
     * 初始化View
     */
    private void initViews() {
        // Forces sensor portrait at construction. Full screen later switches to landscape only for
        // wide videos.
        Activity mActivity = (Activity) getContext();
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        screenWidth = getScreenWidth();
        // Inflates the child views into this layout. The ad label is added afterwards by
        // initAdLabel, so it is the last child.
        inflate(getContext(), R.layout.layout_video, this);
        this.videoView = (VideoView) findViewById(R.id.vv_video);
        this.adjustView = (AdjustView) findViewById(R.id.av_adjust);
        this.posterImage = (UrlImageView) findViewById(R.id.uiv_poster);
        this.headerLayout = (LinearLayout) findViewById(R.id.ll_headers);
        this.statusView = (StatusView) findViewById(R.id.sv_status);
        this.topView = (TopView) findViewById(R.id.tv_top);
        this.controlView = (ControlView) findViewById(R.id.cv_control);
        // Listeners are wired after every findViewById, because each listener reads the view
        // fields.
        initPlayerListener();
        initAdjustListener();
        initTopListener();
        initControlListener();
        initAdLabel();
        initReminder();
        initErrorDialog();
        initPlayUrlLoader();
        // Layout params do not exist until the view is attached to a parent, so the first height
        // update waits for the first pre-draw. The listener removes itself and runs once.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                updateLayoutHeight();
                return true;
            }
        });
    }

    private void initPlayerListener() {
        // The same render mode is reapplied on every full-screen change and in resetRenderMode.
        videoView.setRenderMode(1);
        videoView.setOnPlayListener(new VideoView.PlayListener() {
            @Override
            public void onLoading() {
                statusView.showLoading();
            }

            @Override
            public void onLoaded() {
                statusView.hideLoading();
            }

            @Override
            public void onVideoSizeChanged(int width, int height, float aspectRatio) {
                float videoRatio = videoView.getVideoRatio();
                if (videoRatio != 0) {
                    // The cover stays visible until the first real frame size arrives, then it is
                    // hidden.
                    posterImage.setVisibility(View.INVISIBLE);
                    updateLayoutHeight();
                    if (videoRatio > ratioThreshold) {
                        controlView.showMaxIcon();
                        if (sizeListener != null) {
                            sizeListener.onSmallSize();
                        }
                    } else {
                        controlView.showMinIcon();
                        // For type-2 programs the avatar row is hidden when the video fills the
                        // layout.
                        if (videoInfo.getType() == 2) {
                            headerLayout.setVisibility(View.INVISIBLE);
                        }
                        if (sizeListener != null && width >= height) {
                            sizeListener.onFullSize(width == height);
                        }
                    }
                }
            }

            @Override
            public void onProgress(int position, int totalTime, float downloadRate) {
                controlView.setProgress(position, totalTime);
            }

            @Override
            public void onError() {
                statusView.hideLoadingAndMessage();
                controlView.showPlayIcon();
                if (VideoLayout.this.videoInfo.getType() == 2) {
                    errorDialog.queryPlayAddress(VideoLayout.this.videoInfo.getHostId());
                }
            }

            @Override
            public void onFinished() {
                // The ad ended, so the label is hidden, the poster comes back and the program URL
                // starts. adShowing is cleared first, so the program's own end takes the else
                // branch.
                if (adShowing) {
                    adShowing = false;
                    adLabel.setVisibility(View.INVISIBLE);
                    posterImage.setVisibility(View.VISIBLE);
                    String program = videoInfo.getResourceUrl();
                    videoView.setDataSource(program, getResourceType());
                } else {
                    videoView.pause();
                    controlView.showPlayIcon();
                    if (videoInfo.getType() == 2) {
                        errorDialog.queryPlayAddress(videoInfo.getHostId());
                    }
                }
            }
        });
    }

    private void initAdjustListener() {
        adjustView.setOnAdjustListener(new AdjustView.AdjustListener() {
            // Holds the last drag offset between onProgressChange and onProgressEnd. It is reset
            // to 0 after each seek.
            private float progressDelta = 0.0F;

            @Override
            public boolean onVolumeChange(int direction, int deltaValue, float scrollRatio) {
                // scrollRatio is shown as a whole percentage, e.g. 0.42 shows 42.
                statusView.showVolume((int) (100.0F * scrollRatio));
                return true;
            }

            @Override
            public void onVolumeEnd() {
                statusView.hideVolume();
            }

            @Override
            public void onProgressChange(int direction, float deltaRatio) {
                int totalTime = videoView.getTotalTime();
                // A total time of 0 (unknown, or live) ignores the drag.
                if (totalTime != 0) {
                    // Each call replaces the offset rather than adding to it. With a total of 600,
                    // a current time of 100 and a delta of 0.25, the target is 100 + 150 = 250. A
                    // delta of -0.5 gives -200, which is clamped to 0.
                    progressDelta = deltaRatio;
                    int currentTime = videoView.getCurrentTime();
                    int targetTime = currentTime + (int) (totalTime * progressDelta);
                    if (targetTime < 0) {
                        targetTime = 0;
                    } else if (targetTime > totalTime) {
                        targetTime = totalTime;
                    }

                    statusView.showProgress(targetTime, totalTime);
                    controlView.setProgress(targetTime, totalTime);
                    // The player is paused during the drag, so the current time stays fixed and
                    // onProgressEnd recomputes the same target from it.
                    videoView.pause();
                    controlView.showPlayIcon();
                }

            }

            @Override
            public void onProgressEnd() {
                // Repeats the clamped target computation with the stored delta, then seeks and
                // shows the pause icon, which is the playing state.
                int totalTime = videoView.getTotalTime();
                if (totalTime != 0) {
                    int currentTime = videoView.getCurrentTime();
                    int targetTime = currentTime + (int) (totalTime * progressDelta);
                    if (targetTime < 0) {
                        targetTime = 0;
                    } else if (targetTime > totalTime) {
                        targetTime = totalTime;
                    }

                    videoView.seekTo(targetTime);
                    progressDelta = 0.0F;
                    statusView.hideProgress();
                    controlView.showPauseIcon();
                }
            }

            @Override
            public boolean onBrightnessChange(float scrollRatio) {
                statusView.showBrightness((int) (100.0F * scrollRatio));
                return true;
            }

            @Override
            public void onBrightnessEnd() {
                statusView.hideBrightness();
            }
        });
    }

    private void initTopListener() {
        topView.setOnTopListener(new TopView.ModeSwitchListener() {
            @Override
            public boolean canSwitchToVideo() {
                // Video mode hides the cover and audio mode shows it. Both switches are always
                // allowed.
                posterImage.setVisibility(View.INVISIBLE);
                return true;
            }

            @Override
            public boolean canSwitchToAudio() {
                posterImage.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    private void initControlListener() {
        controlView.setOnControlListener(new ControlView.ControlListener() {
            @Override
            public void onSeeking(int progress) {
                // Seeks are ignored while an ad plays, and also when the total time is 0.
                if (!adShowing) {
                    int totalTime = videoView.getTotalTime();
                    if (totalTime != 0) {
                        // progress is a percentage of the total. For example, a total of 600 and a
                        // progress of 30 gives 600 * 30 / 100 = 180. The multiplication happens
                        // first, so small totals keep precision.
                        int targetTime = totalTime * progress / 100;
                        controlView.setProgress(targetTime, totalTime);
                        // Like a drag, the bar seek pauses while sliding and seeks only on
                        // completion.
                        videoView.pause();
                        controlView.showPlayIcon();
                    }
                }
            }

            @Override
            public void onSeekComplete(int progress) {
                if (!adShowing) {
                    int totalTime = videoView.getTotalTime();
                    if (totalTime != 0) {
                        int targetTime = totalTime * progress / 100;
                        videoView.seekTo(targetTime);
                        controlView.showPauseIcon();
                    }
                }
            }

            @Override
            public boolean canPlay() {
                videoView.play();
                return true;
            }

            @Override
            public boolean canPause() {
                videoView.pause();
                return true;
            }

            @Override
            public boolean canExitFullScreen() {
                // restorePortrait resets the orientation and the 16:9 band height and reports
                // onSmallSize.
                restorePortrait();
                videoView.setRenderMode(1);
                return true;
            }

            @Override
            public boolean canEnterFullScreen() {
                // Returns false while the video ratio is still 0, so full screen cannot start
                // before the first frame size is known.
                boolean result = false;
                float videoRatio = videoView.getVideoRatio();
                if (videoRatio != 0) {
                    Activity activity = (Activity) VideoLayout.this.getContext();
                    // Only videos wider than 1.5 rotate to landscape. Narrower ones stay portrait
                    // but grow to full height.
                    if (videoRatio > ratioThreshold) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }

                    LayoutParams layoutParams = (LayoutParams) getLayoutParams();
                    // -1 is MATCH_PARENT. The params object is changed in place.
                    layoutParams.height = -1;
                    // Refreshes the control bar's progress once, on the first draw after the size
                    // change.
                    getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            getViewTreeObserver().removeOnPreDrawListener(this);
                            controlView.setProgress(videoView.getCurrentTime(), videoView.getTotalTime());
                            return true;
                        }
                    });
                    // onFullSize fires only when the width is at least the height, and its flag is
                    // true for a square video.
                    if (sizeListener != null
                            && videoView.getVideoWidth() >= videoView.getVideoHeight()) {
                        sizeListener.onFullSize(videoView.getVideoWidth() == videoView.getVideoHeight());
                    }

                    videoView.setRenderMode(1);
                    result = true;
                }
                return result;
            }
        });
    }

    public void resetRenderMode() {
        videoView.setRenderMode(1);
    }

    private void initAdLabel() {
        // Sizes are in dp and scaled by density. At density 2, the top margin is 120 px, the right
        // margin 20 px and the horizontal padding 24 px.
        float density = ScreenUtil.getDensity(getContext());
        adLabel = new LabelView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ((int) (60.0F * density));
        layoutParams.rightMargin = ((int) (10.0F * density));
        layoutParams.addRule(11);
        adLabel.setLayoutParams(layoutParams);
        adLabel.setPadding((int) (density * 12F), (int) (density * 2F),
                (int) (density * 12F), (int) (density * 2F));
        adLabel.setText(R.string.advertisement);
        adLabel.setTextColor(Color.WHITE);
        adLabel.setAlpha(0.75F);
        // The label starts invisible. It is shown only while an ad URL is playing.
        adLabel.setVisibility(View.INVISIBLE);
        adLabel.setDrawableRadius((int) (density * 12F));
        adLabel.setDrawableSolid(Color.BLACK);
        addView(adLabel);
    }

    private void initReminder() {
        this.reminderDialog = new MessageDialog(getContext()) {
            @Override
            protected void onConfirm() {
                // The reminder's confirm button acts on errorAction: 1 finishes the activity and 2
                // replays the stream. Any other value does nothing.
                Activity activity = (Activity) VideoLayout.this.getContext();
                if (errorAction == PORTRAIT_FLAG) {
                    activity.finish();
                } else if (errorAction == LANDSCAPE_FLAG) {
                    videoView.play();
                }

            }

            @Override
            protected void onDismissed() {
                ((Activity) VideoLayout.this.getContext()).finish();
            }
        };
        // The title is set once here, and the message text is set by each play-address callback.
        this.reminderDialog.setTitleText("温馨提示");
    }

    /**
     * Reads the static label, so it reflects the layout constructed most recently, not a
     * particular instance.
     */
    public static boolean isAdShowing() {
        return adLabel.getVisibility() == View.VISIBLE;
    }

    private void startViewerPolling() {
        final float density = ScreenUtil.getDensity(getContext());
        // Any request still running is cancelled, so only one ranking request is active at a time.
        if (viewerLoader != null) {
            viewerLoader.cancel();
        }

        // Asks for the ranking of the current program's id, so videoInfo must be set, as
        // setProgram does before calling this.
        viewerLoader = new LiveRankingRequest(videoInfo.getProgramId(), 1) {
            @Override
            protected void onRanking(ArrayList<User> users) {
                if (users != null) {
                    int userCount = users.size();
                    // At most five avatars are shown. Children are reused by index, and a new
                    // LiveImageView (36 dp square, with a 10 dp right margin, so 108 px and 30 px
                    // at density 3) is created only when that slot does not exist yet.
                    if (userCount > 5) {
                        userCount = 5;
                    }

                    for (int i = 0; i < userCount; ++i) {
                        User user = users.get(i);
                        // Casts every child of headerLayout to LiveImageView, so that container
                        // must hold only avatars.
                        LiveImageView avatarView = (LiveImageView) headerLayout.getChildAt(i);
                        if (avatarView == null) {
                            avatarView = new LiveImageView(VideoLayout.this.getContext());
                            avatarView.setRequestSize(60, 60);
                            avatarView.setRadius(18.0F, 18.0F);
                            avatarView.setDefaultImageResId(R.drawable.ic_header_default);
                            LinearLayout.LayoutParams params
                                    = new LinearLayout.LayoutParams((int) (density * 36.0F),
                                    (int) (density * 36.0F));
                            params.rightMargin = ((int) (density * 10.0F));
                            avatarView.setLayoutParams(params);
                            avatarViews.add(avatarView);
                            headerLayout.addView(avatarView);
                        }

                        avatarView.setImageUrl(user.getHeaderUrl());
                        avatarView.setVisibility(View.VISIBLE);
                    }
                    // Slots beyond the current count are set to GONE. When a list of 2 follows a
                    // list of 5, slots 2 to 4 disappear.
                    for (int i = userCount; i < headerLayout.getChildCount(); ++i) {
                        headerLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                    // Re-polls after 5000 ms. A null user list schedules nothing, which stops the
                    // polling, while an error still re-polls.
                    pollHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startViewerPolling();
                        }
                    }, 5000L);
                }
            }

            @Override
            protected void onError(String error) {
                pollHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startViewerPolling();
                    }
                }, 5000L);
            }
        };
        viewerLoader.execute();
    }

    private void initErrorDialog() {
        // Answers a type-2 error or finish. A channel status of 0 sets action 1 and shows a
        // message without a cancel button. Any other status, or a failed request, sets action 2
        // and shows a retry message with cancel.
        errorDialog = new PlayAddressRequest(getContext()) {
            @Override
            protected void onLoaded(LivePullAddress videoInfo, String playUrl) {
                if (videoInfo.getChannelStatus() == 0) {
                    errorAction = 1;
                    reminderDialog.setMessageText("直播散场啦");
                    reminderDialog.hideCancel();
                    reminderDialog.show();
                } else {
                    errorAction = 2;
                    reminderDialog.setMessageText("网络大概在神秘旅途中迷失了方向…,是否重新连接");
                    reminderDialog.showCancel();
                    reminderDialog.show();
                }
            }

            @Override
            protected void onFailed(int error, String description) {
                errorAction = 2;
                reminderDialog.setMessageText("网络大概在神秘旅途中迷失了方向…,是否重新连接");
                reminderDialog.showCancel();
                reminderDialog.show();
            }
        };
    }

    private void initPlayUrlLoader() {
        playUrlLoader = new AdInfoRequest() {
            @Override
            protected void onSuccess(String adUrl, String fileId) {
                // A null or empty ad URL skips the ad and plays the program directly.
                if (adUrl == null || adUrl.length() == 0) {
                    adShowing = false;
                    videoView.setDataSource(videoInfo.getResourceUrl(), getResourceType());
                } else {
                    adLabel.setVisibility(View.VISIBLE);
                    videoView.setDataSource(adUrl, 3);
                    // Replaces the listener from initPlayerListener for the rest of this layout's
                    // life.
                    videoView.setOnPlayListener(new VideoView.PlayListener() {
                        @Override
                        public void onLoading() {
                            statusView.showLoading();
                        }

                        @Override
                        public void onLoaded() {
                            statusView.hideLoading();
                        }

                        @Override
                        public void onVideoSizeChanged(int width, int height, float aspectRatio) {
                            // Same size handling as the listener from initPlayerListener.
                            float videoRatio = videoView.getVideoRatio();
                            if (videoRatio != 0) {
                                posterImage.setVisibility(View.INVISIBLE);
                                updateLayoutHeight();
                                if (videoRatio > ratioThreshold) {
                                    controlView.showMaxIcon();
                                    if (sizeListener != null) {
                                        sizeListener.onSmallSize();
                                    }
                                } else {
                                    controlView.showMinIcon();
                                    if (videoInfo.getType() == 2) {
                                        headerLayout.setVisibility(View.INVISIBLE);
                                    }
                                    if (sizeListener != null && width >= height) {
                                        sizeListener.onFullSize(width == height);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onProgress(int position, int totalTime, float downloadRate) {
                            controlView.setProgress(position, totalTime);
                        }

                        @Override
                        public void onError() {
                            statusView.hideLoadingAndMessage();
                            controlView.showPlayIcon();
                            if (videoInfo.getType() == 2) {
                                errorDialog.queryPlayAddress(videoInfo.getHostId());
                            }
                        }

                        @Override
                        public void onFinished() {
                            Log.i("onFinished", "onFinished");
                            if (adShowing) {
                                Log.i("onFinished", "isAdvertisementtrue");
                                adShowing = false;
                                adLabel.setVisibility(View.INVISIBLE);
                                String program = videoInfo.getResourceUrl();
                                videoView.setDataSource(program, getResourceType());
                            } else {
                                videoView.pause();
                                controlView.showPlayIcon();
                                if (videoInfo.getType() == 2) {
                                    errorDialog.queryPlayAddress(videoInfo.getHostId());
                                }
                            }
                        }
                    });
                }

            }

            @Override
            protected void onError(int error, String description) {
                adShowing = false;
                String program = videoInfo.getResourceUrl();
                videoView.setDataSource(program, getResourceType());
            }
        };
    }

    private void restorePortrait() {
        Activity activity = (Activity) getContext();
        // Returns to sensor portrait and the 16:9 band height, e.g. 607 px for a 1080 px wide
        // screen, then refreshes progress once on the next draw.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.height = ((int) (screenWidth * portraitHeightRatio));
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                controlView.setProgress(videoView.getCurrentTime(), videoView.getTotalTime());
                return true;
            }
        });
        // Always reports onSmallSize, whatever the video's shape.
        if (sizeListener != null) {
            sizeListener.onSmallSize();
        }

    }



    private void updateLayoutHeight() {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        // Landscape always fills the parent. In portrait, an unknown ratio (0) or a wide one
        // (>1.5) uses the 16:9 band, and a ratio of 1.5 or less fills the parent.
        if (ScreenUtil.isLandscape(getContext())) {
            layoutParams.height = -1;
        } else {
            float videoRatio = videoView.getVideoRatio();
            if (videoRatio == 0 || videoRatio > ratioThreshold) {
                layoutParams.height = ((int) (screenWidth * portraitHeightRatio));
            } else {
                layoutParams.height = -1;
            }
        }
    }



    private int getScreenWidth() {
        return ScreenUtil.getScreenSize(getContext()).x;
    }

    /**
     * 根据节目类型和播放地址判断资源类型
     */
    private int getResourceType() {
        int type = 2;
        String resourceUrl = videoInfo.getResourceUrl();
        if (videoInfo.getType() == 2) {
            if (resourceUrl == null || !resourceUrl.startsWith("rtmp://")) {
                type = 1;
            } else {
                type = 0;
            }
        } else if (resourceUrl != null && resourceUrl.endsWith(".m3u8")) {
            type = 3;
        } else if (resourceUrl != null && resourceUrl.endsWith(".flv")) {
            type = 2;
        } else {
            type = 4;
        }
        return type;
    }



    /**
     * 无操作时延迟隐藏控制栏
     */
    @SuppressLint({"HandlerLeak"})
    private class HideHandler extends Handler {

        // True when no hide is pending. It is cleared by scheduleHide and set again when the
        // runnable fires or is cancelled.
        private boolean idle;
        private Runnable hideRunnable;

        private HideHandler() {
            super();
           idle = true;
           hideRunnable = new Runnable() {
                @Override
                public void run() {
                    // Hides both bars together and marks the handler idle, so a later cancelHide
                    // skips the removal.
                    idle = true;
                    controlView.hide();
                    topView.hide();
                }
            };
        }

        private void scheduleHide() {
            // Cancelling first means each new touch restarts the full five seconds instead of
            // stacking several hides.
            cancelHide();
            idle = false;
            postDelayed(hideRunnable, 5000L);
        }

        private void cancelHide() {
            // Removes the runnable only when one was posted.
            if (!idle) {
                idle = true;
                removeCallbacks(hideRunnable);
            }
        }
    }

    public void setProgram(Program videoInfo, boolean checkAd) {
        this.videoInfo = videoInfo;
        // Set before the ad request, so the first onFinished after an ad loads the program URL.
        this.adShowing = checkAd;
        // The null check covers the static label, which exists once any layout has been built, and
        // resets it to GONE for each new program.
        if (adLabel != null) {
            adLabel.setVisibility(GONE);
        }
        String playUrl = videoInfo.getResourceUrl();
        // Type-2 programs get their seek controls hidden, and other types get them shown.
        if (this.videoInfo.getType() == 2) {
            controlView.hideControls();
        } else {
            controlView.showControls();
        }

       // With checkAd, the data source is set later by the ad request's callbacks, not here.
       if (checkAd) {
            playUrlLoader.fetchAdInfo(this.videoInfo.getProgramId());
        } else {
            videoView.setDataSource(playUrl, getResourceType());
        }
        topView.hide();
        controlView.hide();
        // A null URL shows the play icon. Otherwise playback is expected to start, so the pause
        // icon shows.
        if (playUrl == null) {
            controlView.showPlayIcon();
        } else {
            controlView.showPauseIcon();
        }
        controlView.showMaxIcon();
        // The cover is shown until onVideoSizeChanged reports a real frame size.
        posterImage.setVisibility(View.VISIBLE);
        posterImage.setImageUrl(this.videoInfo.getCoverUrl());
        topView.setVideoInfo(videoInfo);
        // The ratio resets to unknown for a new program, so this restores the 16:9 band in
        // portrait.
        updateLayoutHeight();
        if (sizeListener != null) {
            sizeListener.onSmallSize();
        }
        if (this.videoInfo.getType() == 2) {
            // The viewer poll runs only for type-2 programs and keeps running until release.
            startViewerPolling();
        }
    }

    public void exitFullScreen() {
        // For callers outside the control bar: resets the control bar's full-screen icon, then
        // leaves full screen the same way the control bar does.
        controlView.showMaxIcon();
        restorePortrait();
    }

    public int getCurrentTime() {
        return videoView.getCurrentTime();
    }


    public void setOnSizeListener(OnSizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public void play() {
        videoView.play();
    }

    public void pause() {
        videoView.pause();
    }

    public void resume() {
        videoView.resume();
    }

    public void stop() {
        videoView.stop();
    }

    public void release() {
        // Stops the player, the animations, the hide timer and both requests. The ranking request
        // and every pending re-poll are cleared last, so no poll restarts after release.
        videoView.release();
        statusView.stopLoadingAnimation();
        topView.release();
        hideHandler.cancelHide();
        errorDialog.cancel();

        playUrlLoader.cancel();
        posterImage.sizeChanged();

        if (viewerLoader != null) {
            viewerLoader.cancel();
        }
        pollHandler.removeCallbacksAndMessages(null);
        for (LiveImageView avatarView : avatarViews) {
            avatarView.sizeChanged();
        }
    }





    /**
     * Receives onSmallSize when the layout uses the 16:9 band or a wide video appears, and
     * onFullSize when a video with a width at least its height fills the layout. The flag is true
     * for a square video.
     */
    public interface OnSizeListener {
        void onSmallSize();

        void onFullSize(boolean square);
    }
}
