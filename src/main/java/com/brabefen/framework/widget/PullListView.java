/*
 * ListView with a pull-down refresh header and a pull-up load footer, each a LinearLayout holding
 * one icon and hidden by negative padding equal to pullThreshold. The scroll listener records
 * firstVisibleItem and atBottom, and onTouchEvent uses them on MOVE to grow the header's top
 * padding or the footer's bottom padding by half the vertical finger travel, marking that side
 * ready once the padding passes zero. On release a ready side animates to zero padding, starts an
 * endless rotation and calls its listener; otherwise it animates back to hidden. endRefresh and
 * endLoad hide the row again and only then clear the refreshing or loading flag, and while either
 * flag is set, drags fall through to ordinary ListView handling.
 */
package com.brabefen.framework.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 实现上拉加载，下拉刷新
 */
public class PullListView extends ListView {

    /**
     * Header and footer views, the pull threshold, the shared rotation and both listeners.
     */
    private HeaderFooterViews views = new HeaderFooterViews();
    /**
     * Per-gesture touch positions and the scroll and refresh flags read by onTouchEvent.
     */
    private ScrollState state = new ScrollState();

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getContext().getResources().getDisplayMetrics().density;
        // 48 dp; used as the icon size and as the hidden padding depth.
        views.pullThreshold = (int) (48 * density);
        addHeaderFooter();
        createRotateAnimation();

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list leaves the previous firstVisibleItem and atBottom untouched;
                // totalItemCount counts the header and footer rows too.
                if (totalItemCount == 0) {
                    return;
                }
                state.firstVisibleItem = firstVisibleItem;
                // For example, first 5 plus 10 visible equals a total of 15, so the last row, the
                // footer, is on screen.
                if (visibleItemCount + firstVisibleItem == totalItemCount) {
                    state.atBottom = true;
                } else {
                    state.atBottom = false;
                }
            }
        });

        setAdapter(null);
    }

    private void createRotateAnimation() {
        // One RotateAnimation is shared by both icons, spinning about each icon's centre once
        // every 800 ms with no end.
        views.rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        views.rotateAnimation.setInterpolator(new LinearInterpolator());
        views.rotateAnimation.setDuration(800);
        views.rotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    private void addHeaderFooter() {
        // 初始化头部内容
        views.headerContainer = new LinearLayout(getContext());
        views.headerContainer.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        views.headerContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        views.headerIcon = new ImageView(getContext());
        views.headerIcon.setLayoutParams(new LinearLayout.LayoutParams(views.pullThreshold, views.pullThreshold));
        views.headerIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        views.headerContainer.addView(views.headerIcon);
        // A top padding of minus the icon height pushes the header icon out of view above the
        // list; the footer's bottom padding below does the same at the end.
        views.headerContainer.setPadding(0, -views.pullThreshold, 0, 0);
        addHeaderView(views.headerContainer);

        // 初始化尾部内容
        views.footerContainer = new LinearLayout(getContext());
        views.footerContainer.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        views.footerContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        views.footerIcon = new ImageView(getContext());
        views.footerIcon.setLayoutParams(new LinearLayout.LayoutParams(views.pullThreshold, views.pullThreshold));
        views.footerIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        views.footerContainer.addView(views.footerIcon);
        views.footerContainer.setPadding(0, 0, 0, -views.pullThreshold);
        addFooterView(views.footerContainer);
    }

    /**
     * 开始刷新
     */
    private void startHeaderRefresh() {
        // The flag is set before the animation so onTouchEvent stops pulling at once; the spin and
        // the listener call wait until the header is fully open.
        state.refreshing = true;
        ValueAnimator va = animateHeaderPadding(0);
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                views.headerIcon.startAnimation(views.rotateAnimation);
                if (views.refreshListener != null) {
                    views.refreshListener.onRefresh();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        va.start();
    }

    /**
     * 开始加载
     */
    private void startFooterLoad() {
        // Same sequence as startHeaderRefresh, for the footer and the load listener.
        state.loading = true;
        ValueAnimator va = animateFooterPadding(0);
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                views.footerIcon.startAnimation(views.rotateAnimation);
                if (views.loadListener != null) {
                    views.loadListener.onLoad();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        va.start();
    }

    private ValueAnimator animateHeaderPadding(int paddingTop) {
        // Returned unstarted so callers can add listeners. Each frame turns the icon by the
        // padding change, so opening from -96 to 0 adds 96 degrees and closing turns it back.
        final ValueAnimator va = ValueAnimator.ofInt(views.headerContainer.getPaddingTop(), paddingTop);
        va.setDuration(200);
        va.setInterpolator(new LinearInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private Integer lastPadding = views.headerContainer.getPaddingTop();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer padding = (Integer) animation.getAnimatedValue();
                views.headerContainer.setPadding(0, padding, 0, 0);
                views.headerIcon.setRotation(views.headerIcon.getRotation() + padding - lastPadding);
                lastPadding = padding;
            }
        });

        return va;
    }

    private ValueAnimator animateFooterPadding(int paddingBottom) {
        // Same as the header version, but the icon turns the opposite way for the same padding
        // change.
        final ValueAnimator va = ValueAnimator.ofInt(views.footerContainer.getPaddingBottom(), paddingBottom);
        va.setDuration(200);
        va.setInterpolator(new LinearInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private Integer lastPadding = views.footerContainer.getPaddingBottom();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer padding = (Integer) animation.getAnimatedValue();
                views.footerContainer.setPadding(0, 0, 0, padding);
                views.footerIcon.setRotation(views.footerIcon.getRotation() + lastPadding - padding);
                lastPadding = padding;
            }
        });

        return va;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While touch is disabled every event is intercepted, so child views get nothing and
        // onTouchEvent consumes them.
        if (!state.touchEnabled) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!state.touchEnabled) {
            return true;
        }
        if (state.refreshing || state.loading) {
            return super.onTouchEvent(ev);
        }

        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // -1 means no earlier point in this gesture, so the first MOVE only records its
            // position; DOWN never sets it.
            if (state.lastY != -1) {
                int offsetX = x - state.lastX;
                int offsetY = y - state.lastY;
                // The movement counts only when it is more vertical than horizontal, so sideways
                // swipes do not pull.
                boolean dragging = Math.abs(offsetX) < Math.abs(offsetY);
                if (state.firstVisibleItem == 0 && views.refreshListener != null && dragging) {
                    int topPadding = views.headerContainer.getPaddingTop();
                    // Half the finger travel: 40 px down adds 20 px of padding, and integer
                    // division turns a 1 px move into 0.
                    topPadding += offsetY / 2;
                    if (topPadding < -views.pullThreshold) {
                        topPadding = -views.pullThreshold;
                    }
                    if (topPadding != views.headerContainer.getPaddingTop()) {
                        // Keeps the list pinned to its first row while the header grows.
                        setSelection(0);
                        // The icon turns one degree per pixel of finger travel, twice the padding
                        // change.
                        views.headerIcon.setRotation(views.headerIcon.getRotation() + offsetY);
                        views.headerContainer.setPadding(0, topPadding, 0, 0);
                    }
                    // Ready only once the padding is above 0, meaning the whole icon row plus some
                    // extra is showing.
                    if (topPadding > 0) {
                        state.headerReady = true;
                    } else {
                        state.headerReady = false;
                    }
                } else if (state.atBottom && views.loadListener != null && dragging) {
                    int bottomPadding = views.footerContainer.getPaddingBottom();
                    // An upward finger move has a negative offsetY, so subtracting it grows the
                    // bottom padding.
                    bottomPadding -= offsetY / 2;
                    if (bottomPadding < -views.pullThreshold) {
                        bottomPadding = -views.pullThreshold;
                    }
                    if (bottomPadding != views.footerContainer.getPaddingBottom()) {
                        // Keeps the list at its end while the footer grows.
                        setSelection(getAdapter().getCount());
                        views.footerIcon.setRotation(views.footerIcon.getRotation() + offsetY);
                        views.footerContainer.setPadding(0, 0, 0, bottomPadding);
                    }
                    if (bottomPadding > 0) {
                        state.footerReady = true;
                    } else {
                        state.footerReady = false;
                    }
                }
            }
            state.lastX = x;
            state.lastY = y;
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Cleared so the next gesture starts without a stale position.
            state.lastX = state.lastY = -1;
            // The header branch runs first, so a list whose top and bottom are both visible only
            // acts on the header.
            if (state.firstVisibleItem == 0 && views.refreshListener != null) {
                // CANCEL always hides again, even when ready.
                if (state.headerReady && ev.getAction() == MotionEvent.ACTION_UP) {
                    startHeaderRefresh();
                } else {
                    animateHeaderPadding(-views.pullThreshold).start();
                }
                state.headerReady = false;
            } else if (state.atBottom && views.loadListener != null) {
                if (state.footerReady && ev.getAction() == MotionEvent.ACTION_UP) {
                    startFooterLoad();
                } else {
                    animateFooterPadding(-views.pullThreshold).start();
                }
                state.footerReady = false;
            }
        }

        // Once either padding exceeds pullThreshold the event is consumed without ListView
        // handling, so the list does not also scroll during a long pull.
        if (views.headerContainer.getPaddingTop() <= views.pullThreshold &&
                views.footerContainer.getPaddingBottom() <= views.pullThreshold) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    /**
     * 开始刷新
     */
    public void beginRefresh() {
        // Follows the same path as releasing a ready header: open, spin, then call the refresh
        // listener.
        startHeaderRefresh();
    }

    /**
     * 停止刷新
     */
    public void endRefresh() {
        // refreshing stays true until the hide ends, so drags keep using ordinary ListView
        // handling until then.
        ValueAnimator va = animateHeaderPadding(-views.pullThreshold);
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state.refreshing = false;
                views.headerIcon.clearAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        va.start();
    }

    /**
     * 停止加载
     */
    public void endLoad() {
        // loading stays true until the footer is hidden again.
        ValueAnimator va = animateFooterPadding(-views.pullThreshold);
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state.loading = false;
                views.footerIcon.clearAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        va.start();
    }

    /**
     * 设置刷新监听
     *
     * @param listener
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        views.refreshListener = listener;
    }

    /**
     * 设置加载更多监听
     *
     * @param listener
     */
    public void setOnLoadListener(OnLoadListener listener) {
        views.loadListener = listener;
    }

    /**
     * 设置刷新加载图标
     *
     * @param resource
     */
    public void setRefreshIcon(int resource) {
        // The header and footer show the same image.
        views.headerIcon.setImageResource(resource);
        views.footerIcon.setImageResource(resource);
    }

    /**
     * 设置是否可以响应触摸事件，为false时触摸事件全部被拦截消耗
     *
     * @param touchEnabled
     */
    public void setCanTouch(boolean touchEnabled) {
        // false makes the list intercept and consume every touch event, so neither it nor its rows
        // respond.
        state.touchEnabled = touchEnabled;
    }

    private class HeaderFooterViews {
        private LinearLayout headerContainer = null;
        private ImageView headerIcon = null;
        private LinearLayout footerContainer = null;
        private ImageView footerIcon = null;
        /**
         * -1 until init sets it from the screen density.
         */
        private int pullThreshold = -1;
        private RotateAnimation rotateAnimation = null;
        private OnRefreshListener refreshListener = null;
        private OnLoadListener loadListener = null;
    }

    private class ScrollState {
        /**
         * lastX and lastY are -1 between gestures; firstVisibleItem is -1 until the first scroll
         * callback with a non-empty list.
         */
        private int lastX = -1;
        private int lastY = -1;
        private int firstVisibleItem = -1;
        private boolean refreshing = false;
        private boolean loading = false;
        private boolean headerReady = false;
        private boolean footerReady = false;
        private boolean atBottom = false;
        private boolean touchEnabled = true;
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * Called after the footer has opened on a pull-up; endLoad hides it again.
     */
    public interface OnLoadListener {
        public void onLoad();
    }

}
