/*
 * Lets the user drag the first child horizontally and then snaps it either fully out to the
 * layout's width or back to 0. When interception is enabled, each intercepted event goes through
 * two gesture detectors: one only reports whether the scroll is more horizontal than vertical,
 * which decides interception, and the other moves the child and handles flings. Once the layout
 * has the gesture, onTouchEvent feeds the moving detector and, on release, snaps by position
 * unless a fling has already started an animation. The flinged flag and offsetAnimator link the
 * listener callbacks to that release handling.
 */
package com.brabefen.mrstudio.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 支持滑动操作的布局
 */
public class ChatTouchLayout extends RelativeLayout
{
    
    private GestureDetector scrollDetector;
    
    private GestureDetector tapDetector;
    
    private SwipeListener tapListener;
    
    /**
     * Set by onFling and cleared at the next ACTION_UP or ACTION_CANCEL, so a release after a
     * fling skips the position snap.
     */
    private boolean flinged = false;
    
    /**
     * Kept so that a new touch-down can cancel a running snap before dragging starts.
     */
    private ValueAnimator offsetAnimator;
    
    private boolean interceptEnabled = false;
    
    public ChatTouchLayout(Context context)
    {
        super(context);
        initGestures();
    }
    
    public ChatTouchLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initGestures();
    }
    
    public ChatTouchLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initGestures();
    }
    
    private void initGestures()
    {
        this.tapListener = new SwipeListener();
        this.tapDetector = new GestureDetector(getContext(), tapListener);
        this.tapDetector.setIsLongpressEnabled(false);
        this.scrollDetector = new GestureDetector(getContext(), new HorizontalScrollListener());
        this.scrollDetector.setIsLongpressEnabled(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean result = false;
        if (interceptEnabled)
        {
            // Scrolling is off while the move detector sees the intercepted event, so it records
            // the down and cancels any animation without moving the child; it is turned back on so
            // later calls from onTouchEvent can drag.
            tapListener.setScrolling(false);
            tapDetector.onTouchEvent(ev);
            tapListener.setScrolling(true);
            // Returns true only once onScroll sees |distanceX| > |distanceY|, which makes this
            // layout take the gesture from its children.
            result = scrollDetector.onTouchEvent(ev);
        }
        return result;
    }
    
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        switch (event.getAction())
        {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (flinged)
            {
                flinged = false;
            }
            else
            {
                View target = getChildAt(0);
                // getWidth() / 2 is integer division: with width 1080 the split is 540, so a child
                // at x = 600 animates to 1080 and one at x = 400 goes back to 0.
                if (target.getX() > getWidth() / 2)
                {
                    // swipe out
                    if (target.getX() != getWidth())
                    {
                        animateTo(getWidth());
                    }
                }
                else
                {
                    // swipe back
                    if (target.getX() != 0)
                    {
                        animateTo(0);
                    }
                }
            }
            break;
        default:
            break;
        }
        // Always true, so the layout keeps receiving the rest of the gesture.
        return true;
    }
    
    private class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if (Math.abs(distanceX) > Math.abs(distanceY))
            {
                return true;
            }
            return false;
        }
    }
    
    private class SwipeListener extends GestureDetector.SimpleOnGestureListener
    {

        private boolean scrolling = false;
        
        /**
         * setScrolling
         * @param scrolling 设置触摸滑动状态，true表示允许滑动
         */
        public void setScrolling(boolean scrolling)
        {
            this.scrolling = scrolling;
        }
        
        @Override
        public boolean onDown(MotionEvent e)
        {
            if (offsetAnimator != null && offsetAnimator.isRunning())
            {
                offsetAnimator.cancel();
            }
            return false;
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            boolean result = false;
            if (scrolling)
            {
                View target = getChildAt(0);
                // distanceX is the previous x minus the current x, so a finger moving right by 30
                // from x = 100 gives 130; the result is floored at 0 but not capped at the width.
                float translation = -distanceX + target.getX();
                if (translation < 0)
                {
                    translation = 0;
                }
                target.setX(translation);
                result = true;
            }
            return result;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            boolean result = false;
            if (scrolling)
            {
                flinged = true;
                View target = getChildAt(0);
                // Direction alone decides: any rightward velocity swipes out and zero or leftward
                // velocity swipes back, whatever the current position.
                if (velocityX > 0)
                {
                    // swipe out
                    if (target.getX() != getWidth())
                    {
                        animateTo(getWidth());
                    }
                }
                else
                {
                    // swipe back
                    if (target.getX() != 0)
                    {
                        animateTo(0);
                    }
                }
                result = true;
            }
            return result;
        }
    }
    
    private void animateTo(final int offset)
    {
        final View view = getChildAt(0);
        // Starts from the current x truncated to int and runs for 200 ms; the animator is stored
        // so onDown can cancel it.
        offsetAnimator = ValueAnimator.ofInt((int) view.getX(), offset);
        offsetAnimator.setDuration(200);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int animatedValue = (Integer) animation.getAnimatedValue();
                view.setX(animatedValue);
            }
        });
        offsetAnimator.start();
    }
    
    /**
     * setInterceptable
     * @param enabled 设置拦截状态，true表示设置为滑动
     */
    public void setInterceptable(boolean enabled)
    {
        this.interceptEnabled = enabled;
    }
}
