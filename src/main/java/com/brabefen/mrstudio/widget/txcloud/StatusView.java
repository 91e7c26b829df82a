/*
 * Centre-of-screen status overlay with five indicators stacked in the same spot: volume percent,
 * brightness percent, seek time text, a message text and a loading icon. showOnly makes exactly
 * one of them visible at a time. The show methods for volume, brightness and seek set
 * overlayShowing, and their hide methods clear it. While it is set, showLoading and showMessage
 * leave the visible indicator alone. Rotation is started and stopped separately from visibility,
 * and hiding a gesture indicator re-shows the loading icon when isStopped reports false.
 */
package com.brabefen.mrstudio.widget.txcloud;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.tinyframework.widget.RotationLayout;

/**
 * 状态view
 */
public class StatusView extends RelativeLayout {

    /**
     * Used only as arguments to showOnly.
     */
    private static final int STATE_VOLUME = 1;
    private static final int STATE_BRIGHTNESS = 2;
    private static final int STATE_PROGRESS = 3;
    private static final int STATE_LOADING = 4;
    private static final int STATE_MESSAGE = 5;

    private LinearLayout volumeBar;
    private TextView volumeText;

    private LinearLayout brightnessBar;
    private TextView brightnessText;

    private TextView progressText;

    private RotationLayout loadingView;
    private TextView messageText;
    /**
     * Gives gesture indicators priority over loading and message. Only the volume, brightness and
     * progress show/hide methods change it; loading, message and showOnly never do.
     */
    private boolean overlayShowing; // 浮层是否正在显示

    private float density; // 屏幕的密度

    public StatusView(Context context) {
        super(context);
        init();
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All children share the same centred spot and later ones draw on top, so the loading icon,
     * added last, is above the others.
     */
    private void init() {
        // 获取屏幕密度
        density = ScreenUtil.getDensity(getContext());

        // 添加音量调节进度条布局
        addVolumeView();

        // 添加亮度调节进度条布局
        addBrightnessView();

        // 添加进度条布局，它是显示滑动进度条的布局
        addProgressView();

        // 添加消息文字
        addMessageView();

        // 添加加载动画View
        addLoadingView();
    }

    private void addLoadingView() {
        loadingView = new RotationLayout(getContext());
        // Hidden at first; the methods below set visibility and rotation separately.
        loadingView.setVisibility(INVISIBLE);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        loadingView.setLayoutParams(lp);
        addView(loadingView);

        ImageView ic = new ImageView(getContext());
        ic.setImageResource(R.drawable.ic_loading2);
        int size = (int) (32f * density);

        ic.setLayoutParams(new LayoutParams(
                size, size
        ));
        loadingView.addView(ic);
    }

    private void addMessageView() {
        messageText = new TextView(getContext());
        messageText.setVisibility(INVISIBLE);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        messageText.setLayoutParams(lp);
        messageText.setTextColor(Color.WHITE);
        // The single-argument setTextSize is in sp.
        messageText.setTextSize(18);
        addView(messageText);
    }

    private void addProgressView() {
        progressText = new TextView(getContext());
        progressText.setVisibility(INVISIBLE);

        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        progressText.setLayoutParams(lp);

        progressText.setTextColor(Color.WHITE);
        progressText.setTextSize(18);
        addView(progressText);
    }

    private void addVolumeView() {
        volumeBar = new LinearLayout(getContext());
        volumeBar.setVisibility(INVISIBLE); // 默认是不可见的
        volumeBar.setOrientation(LinearLayout.HORIZONTAL);
        volumeBar.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        volumeBar.setLayoutParams(lp);
        addView(volumeBar);

        ImageView ic = new ImageView(getContext());
        ic.setImageResource(R.drawable.ic_volume);
        ic.setScaleType(ImageView.ScaleType.FIT_XY);
        int size = (int) (32f * density);

        ic.setLayoutParams(new LinearLayout.LayoutParams(
                size, size
        ));
        volumeBar.addView(ic);

        volumeText = new TextView(getContext());
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        volumeText.setLayoutParams(lp2);
        volumeText.setTextColor(Color.WHITE);
        volumeText.setTextSize(18);
        volumeBar.addView(volumeText);
    }

    private void addBrightnessView() {
        brightnessBar = new LinearLayout(getContext());
        brightnessBar.setVisibility(INVISIBLE); // 默认是不可见的
        brightnessBar.setOrientation(LinearLayout.HORIZONTAL);
        brightnessBar.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        brightnessBar.setLayoutParams(lp);
        addView(brightnessBar);

        ImageView ic = new ImageView(getContext());
        ic.setImageResource(R.drawable.ic_bright);
        ic.setScaleType(ImageView.ScaleType.FIT_XY);
        int size = (int) (32f * density);

        ic.setLayoutParams(new LinearLayout.LayoutParams(
                size, size
        ));
        brightnessBar.addView(ic);

        brightnessText = new TextView(getContext());
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        brightnessText.setLayoutParams(lp2);
        brightnessText.setTextColor(Color.WHITE);
        brightnessText.setTextSize(18);
        brightnessBar.addView(brightnessText);
    }

    /**
     * 显示loading界面
     */
    public void showLoading() {
        // Shown only when no gesture indicator is up; otherwise loading stays hidden, but
        // startRotation below still runs.
        if (!overlayShowing) { // 如果有正在显示的浮层，则不显示loading
            showOnly(STATE_LOADING); // 显示loading层
        }

        // startRotation runs even while the icon is hidden. The gesture hide methods then decide
        // from isStopped whether to show the icon again.
        loadingView.startRotation();
    }

    /**
     * 隐藏loading界面
     */
    public void hideLoading() {
        loadingView.stopRotation();
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * The percent text is set only when the message is shown, so a call made during a gesture
     * indicator drops the value rather than keeping it for later.
     */
    public void showMessage(int progress) {
        if (!overlayShowing) {// 如果有正在显示的浮层，则不显示message
            showOnly(STATE_MESSAGE);
            messageText.setText(progress + "%");
        }
    }

    /**
     * Does not bring back the loading icon, unlike the gesture hide methods.
     */
    public void hideMessage() {
        messageText.setVisibility(INVISIBLE);
    }

    /**
     * The flag is set before showOnly, so a showLoading or showMessage arriving during the drag
     * cannot replace this text. Both values are seconds; 75 and 3600 display as 01:15 / 60:00.
     */
    public void showProgress(int position, int duration) {
        overlayShowing = true; // 标记当前正在显示浮层
        showOnly(STATE_PROGRESS);
        String endTime = formatTime(position);
        String totalTime = formatTime(duration);
        progressText.setText(endTime + " / " + totalTime);
    }

    public void hideProgress() {
        // Loading comes back only if loadingView.isStopped() is false; a message hidden by
        // showOnly is not restored.
        overlayShowing = false;
        progressText.setVisibility(INVISIBLE);

        // 控制loading重新显示
        if (!loadingView.isStopped()) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void showVolume(int progress) {
        overlayShowing = true; // 标记当前正在显示浮层
        showOnly(STATE_VOLUME);
        // The caller passes a ready-made percent; nothing here scales or clamps it.
        volumeText.setText(progress + "%");
    }

    public void hideVolume() {
        overlayShowing = false;
        volumeBar.setVisibility(View.INVISIBLE);

        // 控制loading重新显示
        if (!loadingView.isStopped()) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void showBrightness(int progress) {
        overlayShowing = true; // 标记当前正在显示浮层
        showOnly(STATE_BRIGHTNESS);
        brightnessText.setText(progress + "%");
    }

    public void hideBrightness() {
        overlayShowing = false;
        brightnessBar.setVisibility(View.INVISIBLE);

        // 控制loading重新显示
        if (!loadingView.isStopped()) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    /**
     * Clears loading and message together without touching overlayShowing or the gesture
     * indicators.
     */
    public void hideLoadingAndMessage() {
        loadingView.setVisibility(View.INVISIBLE);
        loadingView.stopRotation();
        messageText.setVisibility(INVISIBLE);
    }

    /**
     * Every indicator is set explicitly, so exactly one is visible afterwards. Hiding loadingView
     * here does not call stopRotation, which is what lets the gesture hide methods bring it back.
     */
    private void showOnly(int state) {
        if (state == STATE_VOLUME) {
            volumeBar.setVisibility(View.VISIBLE);
        } else {
            volumeBar.setVisibility(View.INVISIBLE);
        }

        if (state == STATE_BRIGHTNESS) {
            brightnessBar.setVisibility(View.VISIBLE);
        } else {
            brightnessBar.setVisibility(View.INVISIBLE);
        }

        if (state == STATE_PROGRESS) {
            progressText.setVisibility(View.VISIBLE);
        } else {
            progressText.setVisibility(View.INVISIBLE);
        }

        if (state == STATE_LOADING) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
        }

        if (state == STATE_MESSAGE) {
            messageText.setVisibility(VISIBLE);
        } else {
            messageText.setVisibility(INVISIBLE);
        }
    }

    /**
     * Same formatting as the control bar: 75 becomes 01:15, and minutes are not wrapped, so 3725
     * becomes 62:05.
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

    /**
     * Unlike hideLoading, this leaves the icon's visibility unchanged.
     */
    public void stopLoadingAnimation(){
        loadingView.stopRotation();
    }
}
