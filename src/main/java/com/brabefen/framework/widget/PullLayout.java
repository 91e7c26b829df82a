/*
 * Pull-to-refresh container that slides a refresh icon, added as child 0, and its single content
 * child, child 1, downward together as the user drags. A drag moves both by half the finger travel
 * and sets the state to PULLING, or to RELEASE once the icon's top passes below 0, or back to IDLE
 * when the icon is fully hidden again. On release, RELEASE animates into refreshing and calls the
 * listener, while PULLING snaps back. startRefresh may be called before layout; it then marks the
 * refresh as pending and the one-shot global layout listener starts it. stopRefresh hides the icon
 * and returns to IDLE; after a touch-started refresh, touch stays disabled until that hide ends.
 */
package com.brabefen.framework.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 实现下拉刷新
 * 1.初始化的时候子控件只能有一个，由控件默认填充
 * 2.可在布局完成前调用startRefresh，布局完成后再执行刷新{@link PullLayout#startRefresh()}
 * 3.刷新结束需要调用{@link PullLayout#stopRefresh()}
 */
public class PullLayout extends RelativeLayout {

    /**
     * IDLE: icon hidden; PULLING: partly pulled down; RELEASE: pulled past the start so letting go
     * refreshes; REFRESHING: waiting for stopRefresh.
     */
    private static final int STATE_IDLE = 0x00;
    private static final int STATE_PULLING = 0x01;
    private static final int STATE_RELEASE = 0x02;
    private static final int STATE_REFRESHING = 0x03;

    private ImageView refreshIcon; // 刷新图标
    private View contentView; // 内容View
    /**
     * 48 dp; the icon is a square of this size and rests this far above the top edge while hidden.
     */
    private int pullDistance; // 下拉高度，刷新图标高度
    /**
     * Captured after the first layout; a drag pushed back above the hidden position snaps the
     * content to this Y.
     */
    private float contentStartY; // 内容View的Y轴坐标
    private float density; // 屏幕密度
    private int state = STATE_IDLE;
    private float lastTouchY;
    /**
     * One-shot flag: the next onInterceptTouchEvent call returns true and clears it.
     */
    private boolean intercepting = false; // 是否阻断本身触摸事件
    private boolean dragging = false; // 记录上一次触摸事件状态
    private boolean touchEnabled = true; // 触摸事件是否响应
    private boolean laidOut = false; // 标记PullLayout是否加载完毕
    /**
     * Starts true, meaning no refresh is pending; startRefresh sets it false before layout.
     */
    private boolean refreshPending = true; // 为false时表示布局完成后需要执行刷新

    private PullRefreshListener refreshListener = null;

    public PullLayout(Context context) {
        super(context);
        init();
    }

    public PullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getContext().getResources().getDisplayMetrics().density;

        pullDistance = (int) (48 * density);

        // 添加刷新图标
        addRefreshIcon();

        // 监听控件加载完毕
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the child checks and any pending refresh run only
                // once.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                laidOut = true;

                // The count includes the icon: 1 means no content child was added, and more than 2
                // means more than one. Both fail at the first layout pass rather than at
                // inflation.
                if (getChildCount() > 2) {
                    throw new RuntimeException("PullLayout only contain a child widget");
                } else if (getChildCount() == 1) {
                    throw new RuntimeException("PullLayout must contain a child widget");
                }

                // Index 1 because init adds the icon before any inflated children are attached.
                contentView = getChildAt(1);
                contentStartY = contentView.getY();

                // contentView must exist before animateIconTo moves it, which is why startRefresh
                // defers to this point.
                if (!refreshPending) {
                    // 清除待刷新标记并执行刷新
                    refreshPending = true;
                    state = STATE_REFRESHING;
                    animateToRefreshing();
                }
            }
        });
    }

    private void addRefreshIcon() {
        refreshIcon = new ImageView(getContext());
        refreshIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Square icon centred horizontally; a Y of -pullDistance places it just above the top
        // edge, out of sight.
        LayoutParams params = new LayoutParams(pullDistance, pullDistance);
        params.addRule(CENTER_HORIZONTAL);
        refreshIcon.setLayoutParams(params);
        refreshIcon.setY(-pullDistance);

        addView(refreshIcon);
    }

    /**
     * 开始刷新
     */
    public void startRefresh() {
        // Has no effect without a listener or unless idle, so it cannot restart a refresh during a
        // drag or while one is already running.
        if (refreshListener != null && state == STATE_IDLE) {
            // 设置刷新状态，如果布局未完成，等待完成后再执行
            if (!laidOut) {
                refreshPending = false;
            } else {
                state = STATE_REFRESHING;

                // 执行动画
                animateToRefreshing();
            }
        }
    }

    /**
     * Starts the endless spin, then moves the icon to Y 0, carrying the content by the same
     * distance over 200 ms; only when that ends does the listener's onRefresh run.
     */
    private void animateToRefreshing() {
        spinIcon();

        ValueAnimator va = animateIconTo(0);
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Set again because the touch path arrives here in RELEASE.
                state = STATE_REFRESHING;

                // 通知刷新
                refreshListener.onRefresh();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        va.start();
    }

    private boolean hiding = false; // 刷新图标是否正在收起

    /**
     * 停止刷新数据
     */
    public boolean stopRefresh() {
        // 将隐藏设置为true，防止动画还未结束时多次调用此方法
        if (state == STATE_REFRESHING && !hiding) {
            hiding = true;
            // Moves the icon back above the top edge, and the content back up by the same
            // distance.
            ValueAnimator va = animateIconTo(-pullDistance);
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // 恢复接收触摸事件
                    touchEnabled = true;
                    hiding = false;
                    // IDLE also makes spinIcon cancel itself on its next frame.
                    state = STATE_IDLE;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            va.start();

            return true;
        }

        return false;
    }

    /**
     * 旋转图标
     */
    private void spinIcon() {
        // Rotates a further 360 degrees from the current angle every 800 ms with unlimited
        // repeats; the update listener is what ends it, once the state becomes IDLE.
        final ValueAnimator va = ValueAnimator.ofFloat(refreshIcon.getRotation(), refreshIcon.getRotation() + 360);
        va.setDuration(800);
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setInterpolator(new LinearInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (state == STATE_IDLE) {
                    va.cancel();
                } else {
                    Float rotate = (Float) animation.getAnimatedValue();
                    refreshIcon.setRotation(rotate);
                }
            }
        });
        va.start();
    }

    /**
     * 动画移动图标到指定位置
     *
     * @param y 目标Y坐标，单位px
     * @return ValueAnimator
     */
    private ValueAnimator animateIconTo(float y) {
        // Returned unstarted so callers can add end listeners before starting it. Each frame moves
        // the content by the icon's change since the previous frame, so the content shifts by
        // exactly the icon's travel; for example, an icon going from -96 to 0 carries the content
        // 96 px down.
        final ValueAnimator va = ValueAnimator.ofFloat(refreshIcon.getY(), y);
        va.setDuration(200);
        va.setInterpolator(new LinearInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private Float lastY = refreshIcon.getY();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 刷新图标和内容View同时移动
                Float rotate = (Float) animation.getAnimatedValue();
                refreshIcon.setY(rotate);
                contentView.setY(contentView.getY() + rotate - lastY);
                lastY = rotate;
            }
        });

        return va;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes over a gesture only after setIntercept(true), and only for this single call; once
        // a gesture is intercepted, its remaining events go straight to onTouchEvent.
        if (intercepting) {
            intercepting = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Default handling is used while touch is disabled, when there is no listener, or while
        // refreshing.
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        if (refreshListener == null) {
            return super.onTouchEvent(event);
        }
        if (state == STATE_REFRESHING) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        float y = event.getY();
        // DOWN and MOVE share this branch: the first event of a gesture only records lastTouchY,
        // and later ones move the icon.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                float moveDistance = y - lastTouchY; // 实际下拉高度
                lastTouchY = y;
                // Both move at half the finger speed: 100 px of finger travel moves them 50 px.
                float lastY = refreshIcon.getY() + moveDistance / 2; // 图标Y轴坐标
                float selfY = contentView.getY() + moveDistance / 2; // 自身Y轴坐标
                // The icon cannot go above its hidden position, and the content is put back at its
                // start Y.
                if (lastY < -pullDistance) {
                    lastY = -pullDistance;
                    selfY = contentStartY;
                }

                if (lastY != refreshIcon.getY()) {
                    // Rotation is twice the icon's movement: 50 px down adds 100 degrees, and
                    // moving up turns it back.
                    float rotate = (lastY - refreshIcon.getY()) * 2;
                    refreshIcon.setRotation(rotate + refreshIcon.getRotation());
                    refreshIcon.setY(lastY);
                    contentView.setY(selfY);
                }

                // With pullDistance 96: a Y of -96 gives IDLE, -40 gives PULLING and 10 gives
                // RELEASE, so RELEASE needs the icon fully visible and a little more.
                if (lastY == -pullDistance) {
                    state = STATE_IDLE;
                } else if (lastY > 0) {
                    state = STATE_RELEASE;
                } else {
                    state = STATE_PULLING;
                }
            } else {
                dragging = true;
                lastTouchY = y;
            }
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture never refreshes; even past the threshold it snaps back.
            if (state == STATE_PULLING || (state == STATE_RELEASE && action == MotionEvent.ACTION_CANCEL)) {
                // Touch is off until the snap-back ends, so a new drag cannot fight the animation.
                touchEnabled = false;
                ValueAnimator va = animateIconTo(-pullDistance);
                va.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        touchEnabled = true;
                        state = STATE_IDLE;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                va.start();
            } else if (state == STATE_RELEASE) {
                // Touch stays off until the hide animation started by stopRefresh finishes.
                touchEnabled = false;
                animateToRefreshing();
            }
            // Cleared so the next gesture's first event re-bases lastTouchY instead of jumping by
            // the gap between gestures.
            dragging = false;
            return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置刷新图标
     *
     * @param resource
     */
    public void setIconResource(int resource) {
        refreshIcon.setImageResource(resource);
    }

    /**
     * 设置触摸响应
     *
     * @param touchEnabled
     */
    public void setCanTouch(boolean touchEnabled) {
        // false makes onTouchEvent skip the pull logic and use default handling.
        this.touchEnabled = touchEnabled;
    }

    public void setOnRefreshListener(PullRefreshListener listener) {
        refreshListener = listener;
    }

    public void setIntercept(boolean intercept) {
        intercepting = intercept;
    }

    public interface PullRefreshListener {

        public void onRefresh();
    }

}
