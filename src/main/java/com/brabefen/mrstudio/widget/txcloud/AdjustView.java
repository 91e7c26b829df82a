/*
 * Turns drags on a touch layer into volume, brightness or seek gestures. The width is split into
 * three weighted bands, and the band touched at touch-down fixes adjustType for the whole gesture.
 * direction picks which side band drives music-stream volume and which drives window brightness
 * through ScreenUtil. The inner gesture listener handles down and scroll and shares adjusting and
 * adjustType with onTouchEvent, which sends the matching end callback on up or cancel. Seek drags
 * are only reported to the listener, never applied here.
 */
package com.brabefen.mrstudio.widget.txcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.brabefen.framework.util.ImageUtils;
import com.brabefen.framework.util.Logger;
import com.brabefen.framework.util.ScreenUtil;

/**
 * 声音、亮度、进度调整View
 */
public class AdjustView extends RelativeLayout {

    private static final int TYPE_VOLUME = 1;
    private static final int TYPE_BRIGHTNESS = 2;
    private static final int TYPE_PROGRESS = 3;

    /**
     * Any value other than DIRECTION_NORMAL acts as reversed, since onDown tests only for
     * DIRECTION_NORMAL; normal puts volume on the left band.
     */
    public static final int DIRECTION_NORMAL = 1;
    public static final int DIRECTION_REVERSED = 2;

    /**
     * Set by each onScroll and cleared after the end callback, so a tap with no movement sends no
     * end callback.
     */
    private boolean adjusting = false; // 当前是否正在进行调整
    private int adjustType; // 当前调整的是哪方面（声音、亮度、进度）
    private GestureDetector gestureDetector = null; // 手势识别器
    private AdjustListener listener = null;
    private int direction = DIRECTION_NORMAL;
    /**
     * onDown divides by their sum, which must not be zero. The left band is leftWeight/sum of the
     * width, the middle band rightWeight/sum and the right band centerWeight/sum.
     */
    private int leftWeight = 1;
    private int centerWeight = 1;
    private int rightWeight = 3;


    public AdjustView(Context context) {
        super(context);
        init();
    }

    public AdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 手势识别器
        gestureDetector = new GestureDetector(getContext(), new AdjustGestureListener());
        // With long press on, a finger held still past the timeout would get no more onScroll
        // calls in that gesture.
        gestureDetector.setIsLongpressEnabled(false); // 不识别长按
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // 手势识别
        gestureDetector.onTouchEvent(event);

        // 当手指抬起的时候，调用结束操作
        int action = event.getAction();
        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if(adjusting) {
                if(listener != null) {
                    // Any type other than volume or brightness can only be the middle band, so it
                    // ends as progress.
                    if(adjustType == TYPE_VOLUME) {
                        listener.onVolumeEnd();
                    }else if(adjustType == TYPE_BRIGHTNESS) {
                        listener.onBrightnessEnd();
                    }else {
                        listener.onProgressEnd();
                    }
                }

                adjusting = false;
            }
        }

        // Returning true keeps move, up and cancel events coming to this view, which both the
        // detector and the end check above need.
        return true;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * 设置各个区域的权重
     * 权重用于决定VIEW总共被分为几个部分，各个区域占VIEW的多大比例
     *
     * @param leftWeight   左侧权重
     * @param rightWeight  中间权重
     * @param centerWeight 右侧权重
     */
    public void setWeights(int leftWeight, int rightWeight, int centerWeight) {
        // The second argument sizes the middle band and the third sizes the right band. They are
        // read at the next touch-down, not by a gesture in progress.
        this.leftWeight = leftWeight;
        this.rightWeight = rightWeight;
        this.centerWeight = centerWeight;
    }

    public void setOnAdjustListener(AdjustListener listener) {
        this.listener = listener;
    }

    public boolean isAdjusting() {
        return adjusting;
    }


    /**
     * Start values are snapshots from touch-down. Each onScroll adds the total drag since
     * touch-down to them rather than using distanceX/distanceY, so repeated scroll events never
     * compound.
     */
    private class AdjustGestureListener extends GestureDetector.SimpleOnGestureListener {

        private int startVolume = 0;
        private float startBrightness = 0;
        private int scrollOffset = 0;

        @Override
        public boolean onDown(MotionEvent e) {
            int x = (int) e.getX();
            // 确定是哪个区域开始滑动
            // 计算各个区域占VIEW宽度的比例，控制手势应该是控制哪个区域的
            int width = getWidth();
            // With the default weights 1, 1, 3 on a 1000 px view: total 5, left band x < 200,
            // right band x > 1000*4/5 = 800, middle 200 to 800. A touch exactly on a boundary
            // counts as middle.
            int total = leftWeight + centerWeight + rightWeight;
            if (x < leftWeight * width / total) {// 在左侧滑动
                if (direction == DIRECTION_NORMAL){
                    adjustType = TYPE_VOLUME;
                    startVolume = getVolume();
                }else {
                    adjustType = TYPE_BRIGHTNESS;
                    startBrightness = getBrightness();
                }
            } else if (x > width * (leftWeight + rightWeight) / total) {// 在右侧滑动
                if (direction == DIRECTION_NORMAL){
                    adjustType = TYPE_BRIGHTNESS;
                    startBrightness = getBrightness();
                }else {
                    adjustType = TYPE_VOLUME;
                    startVolume = getVolume();
                }
            } else {
                adjustType = TYPE_PROGRESS;
            }
            scrollOffset = 0;

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            adjusting = true; // 正在调整，还没有手指抬起

            if (adjustType == TYPE_VOLUME) {// 滑动的是音量
                // 计算应该把音量控制为多少
                float percent = 1.0f * -1 * (int) (e2.getY() - e1.getY()) / getHeight();
                // Screen Y grows downward, so the sign flip above makes an upward drag positive,
                // and a drag over the full height equals 1. Example: height 800, finger up 200 px
                // gives 0.25; with maxVolume 15, roundToInt(3.75) is added to startVolume, then
                // clamped to 0..maxVolume.
                int maxVolume = getMaxVolume();
                int volume = ImageUtils.roundToInt(
                        maxVolume * percent) + startVolume;
                if (volume < 0) volume = 0;
                else if (volume > maxVolume) volume = maxVolume;

                Logger.d("volume: " + volume);

                // 更新音量
                if (listener != null) {
                    // False skips only this step; the next scroll event asks the listener again.
                    if (listener.onVolumeChange(volume, maxVolume, 1.0f * volume / maxVolume)) {
                        setVolume(volume);
                    }
                } else {
                    setVolume(volume);
                }
            } else if (adjustType == TYPE_BRIGHTNESS) {// 滑动的是亮度
                // 计算应该把亮度值调整为多少
                float percent = 1.0f * -1 * (int) (e2.getY() - e1.getY()) / getHeight();
                // Brightness stays in 0..1. From 0.4, a drag up a quarter of the height gives
                // 0.65, and overshoot clamps to 0 or 1.
                float bright = startBrightness + percent;
                if (bright < 0) {
                    bright = 0f;
                } else if (bright > 1) {
                    bright = 1f;
                }

                Logger.d("bright: " + bright);

                // 更新亮度
                if (listener != null) {
                    if (listener.onBrightnessChange(bright)) {
                        setBrightness(bright);
                    }
                } else {
                    setBrightness(bright);
                }
            } else {// 滑动的是进度条
                // The offset is the horizontal displacement since touch-down, so rightward slides
                // are positive. It is not clamped, so ratio
                // can go below 0 or above 1. E.g. 250 px right on a 1000 px wide view gives 0.25.
                scrollOffset = (int) (e2.getX() - e1.getX());
                float percent = 1.0f * scrollOffset / getWidth();
                Logger.d("progress: [size=" + scrollOffset + ", ratio=" + percent + "]");
                if (listener != null) {
                    listener.onProgressChange(scrollOffset, percent);
                }
            }

            return true;
        }

        // 设置音量
        private void setVolume(int volume) {
            ScreenUtil.setVolume(getContext(), AudioManager.STREAM_MUSIC, volume);
        }

        // 获取音量
        private int getVolume() {
            return ScreenUtil.getVolume(getContext(), AudioManager.STREAM_MUSIC);
        }

        // 获取音量最大值
        private int getMaxVolume() {
            return ScreenUtil.getMaxVolume(getContext(), AudioManager.STREAM_MUSIC);
        }

        // 获取亮度
        private float getBrightness() {
            // The context must be an Activity, or this cast throws as soon as a brightness band is
            // pressed, because onDown reads the start value then.
            return ScreenUtil.getBrightness((Activity) getContext());
        }

        // 设置亮度
        private void setBrightness(float bright) {
            ScreenUtil.setBrightness((Activity) getContext(), bright);
        }
    }


    /**
     * End callbacks come once per gesture and only after at least one scroll. The boolean change
     * callbacks decide whether the view applies the value itself.
     */
    public interface AdjustListener {
        void onVolumeEnd();

        void onBrightnessEnd();

        void onProgressEnd();

        boolean onVolumeChange(int newVolume, int maxVolume, float volumeRatio);

        boolean onBrightnessChange(float newBrightness);

        /**
         * 当手指左右滑动时触发
         *
         * @param offset 进度偏移量，单位：像素
         * @param ratio  进度偏移比例值
         */
        void onProgressChange(int offset, float ratio);
    }
}
