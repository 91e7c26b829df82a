/*
 * Builds a translucent playback control overlay entirely in code: a play/pause button at the left,
 * a fullscreen toggle at the right, and between them a seek track with a fill, a thumb and
 * position/duration labels. Each button keeps a flag that mirrors its icon. A click asks the
 * listener whether to switch, and switches outright when no listener is set. Touches on the seek
 * area become a 0 to 100 percent, sent as onSeeking on down and move and as onSeekComplete on up
 * or cancel. The caller pushes position and duration in seconds through setProgress, and uses the
 * show*Icon methods to keep the buttons in step with the player.
 */
package com.brabefen.mrstudio.widget.txcloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.ScreenUtil;

public class ControlView extends RelativeLayout {

    private ImageView playButton;
    private ImageView maxButton;
    private LinearLayout controlBar;
    private View seekTrack;
    private View seekProgress;
    private ImageView ratioThumb;
    private TextView positionText;
    private TextView durationText;
    private ControlListener listener;

    /**
     * Both flags start true to match the initial ic_pause and ic_max images. They change only
     * through the show*Icon methods, which also swap the image, so flag and icon stay together.
     */
    private boolean pauseIconShown = true; //  当前显示的是暂停按钮还是播放按钮
    private boolean maxIconShown = true; // 当前显示的是全屏按钮还是退出全屏按钮
    /**
     * Multiplies every dp size below; at density 2 the 48 dp buttons are 96 px.
     */
    private float density;

    public ControlView(Context context) {
        super(context);
        init();
    }

    public ControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * density must be read before the add methods, which all use it. The background goes first so
     * every later child draws above it.
     */
    private void init() {
        // 获取屏幕密度
        density = ScreenUtil.getDensity(getContext());

        // 添加控制层背景区
        addBackground();
        // 添加播放、暂停按钮
        addPlayButton();
        // 添加全屏、退出全屏按钮
        addMaxButton();
        // 添加进度信息
        addSeekBar();
    }

    private void addBackground() {
        View bg = new View(getContext());
        bg.setBackgroundColor(Color.BLACK);
        bg.setAlpha(0.5f);
        bg.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
        addView(bg);
    }

    private void addPlayButton() {
        playButton = new ImageView(getContext());
        playButton.setImageResource(R.drawable.ic_pause);
        playButton.setScaleType(ImageView.ScaleType.FIT_XY);
        int padding = (int) (6f * density);
        int btnSize = (int) (48f * density);
        playButton.setPadding(padding, padding, padding, padding);
        LayoutParams lp = new LayoutParams(btnSize, btnSize);
        // Only vertical centring is set, so the button sits at the parent's left edge.
        lp.addRule(CENTER_VERTICAL);
        playButton.setLayoutParams(lp);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon flips only when canPause or canPlay returns true. A false answer leaves
                // icon and flag as they were, so the next click asks the same question.
                if (pauseIconShown) {// 当前显示的是暂停按钮，点击后切换到播放按钮
                    if (listener != null) {
                        if(listener.canPause()) {
                            showPlayIcon();
                        }
                    } else {
                        showPlayIcon(); // 切换到播放按钮
                    }
                } else {// 当前显示的是播放按钮，点击后切换到暂停按钮
                    if (listener != null) {
                        if(listener.canPlay()) {
                            showPauseIcon();
                        }
                    } else {
                        showPauseIcon(); // 切换到暂停按钮
                    }
                }
            }
        });
        addView(playButton);
    }

    private void addMaxButton() {
        maxButton = new ImageView(getContext());
        maxButton.setImageResource(R.drawable.ic_max);
        maxButton.setScaleType(ImageView.ScaleType.FIT_XY);
        int padding = (int) (6f * density);
        int btnSize = (int) (48f * density);
        maxButton.setPadding(padding, padding, padding, padding);
        LayoutParams lp = new LayoutParams(btnSize, btnSize);
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(ALIGN_PARENT_RIGHT);
        maxButton.setLayoutParams(lp);
        maxButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same veto pattern as the play button, using the fullscreen questions.
                if (maxIconShown) {// 当前显示的是全屏按钮，点击后切换到退出全屏按钮
                    if (listener != null) {
                        if (listener.canEnterFullScreen()) {
                            showMinIcon();
                        }
                    } else {
                        showMinIcon();
                    }
                } else {// 当前显示的是退出全屏按钮，点击后切换到全屏按钮
                    if (listener != null) {
                        if (listener.canExitFullScreen()) {
                            showMaxIcon();
                        }
                    } else {
                        showMaxIcon();
                    }
                }
            }
        });
        addView(maxButton);
    }

    private void addSeekBar() {
        controlBar = new LinearLayout(getContext());
        controlBar.setOrientation(LinearLayout.VERTICAL);
        controlBar.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_VERTICAL);
        // 72 dp on each side clears the 48 dp buttons at either end with 24 dp to spare.
        lp.leftMargin = lp.rightMargin = (int) (72f * density);
        controlBar.setLayoutParams(lp);
        addView(controlBar);

        // 添加进度背景区
        final RelativeLayout seekBar = new RelativeLayout(getContext());
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Width and offset both drop the 8 dp margins that seekTrack has on each side, so
                // 0 and 100 line up with the track's ends. Example at density 2 with a 1000 px
                // bar: track 968 px, a touch at x 500 gives offset 484, and 484*100/968 = 50 by
                // integer division. The bar must be wider than 16 dp or the divisor is not
                // positive.
                int seekBarWidth = (int) (seekBar.getWidth() - 16f * density);
                int offset = (int) (event.getX() - 8f * density);
                int percent = 1 * offset * 100 / seekBarWidth;
                // Touches left of the track, or drags past the view's edges, give values outside
                // 0..100, so they are clamped.
                if(percent < 0) {
                    percent = 0;
                }else if(percent > 100) {
                    percent = 100;
                }

                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    if (listener != null) {
                        listener.onSeeking(percent);
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (listener != null) {
                        listener.onSeekComplete(percent);
                    }
                }
                // Consuming the down event keeps move, up and cancel events coming here.
                return true;
            }
        });
        controlBar.addView(seekBar);

        // 添加进度显示
        int height = (int) (2f * density);
        // At a density below 0.5 the 2 dp line truncates to 0 px, so it is kept at 1 px.
        if(height == 0) height = 1;
        seekTrack = new View(getContext());
        seekTrack.setBackgroundColor(Color.GRAY);
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        lp2.leftMargin = (int) (8 * density);
        lp2.rightMargin = (int) (8 * density);
        lp2.addRule(CENTER_VERTICAL);
        seekTrack.setLayoutParams(lp2);
        seekBar.addView(seekTrack);

        // Starts at zero width and is widened by setProgress. It shares the track's left margin,
        // so the fill grows from the track's start.
        seekProgress = new View(getContext());
        seekProgress.setBackgroundColor(Color.GREEN);
        LayoutParams lp3 = new LayoutParams(0, height);
        lp3.leftMargin = (int) (8 * density);
        lp3.rightMargin = (int) (8 * density);
        lp3.addRule(CENTER_VERTICAL);
        seekProgress.setLayoutParams(lp3);
        seekBar.addView(seekProgress);

        // With no layout rules the thumb sits at the left of seekBar, so its 16 dp centre falls on
        // the track's start 8 dp in. setProgress then moves it with setX to the fill width, which
        // keeps its centre on the end of the fill.
        ratioThumb = new ImageView(getContext());
        ratioThumb.setScaleType(ImageView.ScaleType.FIT_XY);
        ratioThumb.setImageResource(R.drawable.ic_ratio);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
                (int) (16*density),
                (int) (16*density)
        );
        ratioThumb.setLayoutParams(lp4);
        seekBar.addView(ratioThumb);


        // 添加时间显示区域
        RelativeLayout timeBar = new RelativeLayout(getContext());
        // The 8 dp padding lines the time labels up with the track's ends.
        timeBar.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
        timeBar.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));
        controlBar.addView(timeBar);

        // 添加已播放时间显示
        positionText = new TextView(getContext());
        positionText.setText("00:00");
        positionText.setTextColor(Color.WHITE);
        positionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams lp5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        positionText.setLayoutParams(lp5);
        timeBar.addView(positionText);

        // 添加总时间显示
        durationText = new TextView(getContext());
        durationText.setTextColor(Color.WHITE);
        durationText.setText("00:00");
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams lp6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp6.addRule(ALIGN_PARENT_RIGHT);
        durationText.setLayoutParams(lp6);
        timeBar.addView(durationText);
    }

    /**
     * 隐藏播放视频时有用的控件，比如播放/暂停按钮
     */
    public void hideControls() {
        // INVISIBLE keeps the space in the layout. The fullscreen button and background stay
        // visible, unlike hide, which hides the whole view.
        controlBar.setVisibility(View.INVISIBLE); // 隐藏控制面板
        playButton.setVisibility(INVISIBLE);
    }

    public void showControls() {
        controlBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(VISIBLE);
    }

    /**
     * 设置当前播放位置及视频总长度，视频的播放位置以秒为单位
     */
    public void setProgress(int progress, int duration) {
        // A zero duration gives 0 instead of dividing by zero. Example: progress 30 of 120 on an
        // 800 px track gives 0.25 and a 200 px fill. The track's width is 0 until it has been laid
        // out, so calls made before then leave the fill empty.
        float percent = duration == 0 ? 0 : 1f * progress / duration;
        int width = (int) (seekTrack.getWidth() * percent);
        seekProgress.getLayoutParams().width = width;
        seekProgress.requestLayout();
        positionText.setText(formatTime(progress));
        durationText.setText(formatTime(duration));
        ratioThumb.setX(width);
    }

    public void showMaxIcon() {
        maxIconShown = true;
        maxButton.setImageResource(R.drawable.ic_max);
    }

    public void showMinIcon() {
        maxIconShown = false;
        maxButton.setImageResource(R.drawable.ic_min);
    }

    /**
     * 返回当前是否显示全屏按钮
     */
    public boolean isMaxIconShown() {
        return maxIconShown;
    }

    public void showPauseIcon() {
        pauseIconShown = true;
        playButton.setImageResource(R.drawable.ic_pause);
    }

    public void showPlayIcon() {
        pauseIconShown = false;
        playButton.setImageResource(R.drawable.ic_play);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    public boolean isControlVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void setOnControlListener(ControlListener listener) {
        this.listener = listener;
    }


    /**
     * Seek percents are whole numbers from 0 to 100. The can* answers gate only the icon swap.
     */
    public interface ControlListener {
        void onSeekComplete(int percent);

        void onSeeking(int percent);

        boolean canPlay();

        boolean canPause();

        boolean canExitFullScreen();

        boolean canEnterFullScreen();
    }

    /**
     * Minutes are not wrapped into hours: 65 gives 01:05 and 3725 gives 62:05. Each part is
     * zero-padded only when its string has a single character.
     */
    private String formatTime(int seconds) {
        String secondsStr = seconds % 60 + "";
        String minutesStr = seconds / 60 + "";

        // 设置秒
        if (secondsStr.length() == 1) {
            secondsStr = "0" + secondsStr;
        }

        // 设置分钟
        if (minutesStr.length() == 1) {
            minutesStr = "0" + minutesStr;
        }

        return minutesStr + ":" + secondsStr;
    }
}
