/*
 * Draws pull-to-refresh feedback for a GeniusListView: a header and a footer, each a centred image
 * hidden by a negative padding equal to its own measured height. getHeaderView and getFooterView
 * must run before the other callbacks, because they create the views and measure the heights that
 * the rest uses. onScrollPull moves the padding with the finger. requestLoad then either animates
 * the edge closed or opens it fully, fires the list's trigger when that animation finishes and
 * spins the image. onPullFinished stops the spin and closes the edge. Header and footer have
 * separate padding animators but share a single spin animator.
 */
package com.brabefen.framework.widget.refresh;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brabefen.framework.util.ViewMeasure;
import com.brabefen.framework.widget.GeniusListView;

/**
 * 为GeniusListView设计的可视化下拉刷新控件。
 *
 */
public class ListPullRefresher implements GeniusListView.ListPullModel
{
    // should be set
    private int headerImageRes;
    private int footerImageRes;
    
    // can be set
    private float scrollRatio = 0.5f; // height of list = ratio * height of finger scrolls
    private float rotationRatio = 1f; // degrees of rotation = ratio * height of finger scrolls
    private int rotateDuration = 800; // duration of rotation animator
    private int animDuration = 300; // duration of pulling animation
    private Context context;
    
    // fixed variables
    private View headerView;
    private View footerView;
    /**
     * The measured height of the header in px; its negative is the hidden padding, and it also
     * serves as the pull threshold.
     */
    private int headerHeight;
    private int footerHeight;
    private ImageView headerArrow;
    private ImageView footerArrow;
    private ValueAnimator headerAnimator = null;
    private ValueAnimator footerAnimator = null;
    /**
     * Only one spin animator exists for both edges, so starting a footer spin replaces the
     * reference to a header spin.
     */
    private ValueAnimator rotateAnimator = null;
    
    public ListPullRefresher(Context context)
    {
        this.context = context;
    } // end ListPullRefresher()
    
    public void setHeaderImageRes(int headerImageRes)
    {
        this.headerImageRes = headerImageRes;
    } // end setHeaderImageRes()
    
    public void setFooterImageRes(int footerImageRes)
    {
        this.footerImageRes = footerImageRes;
    } // end setFooterImageRes()
    
    @Override
    public View getHeaderView()
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        
        ImageView view = new ImageView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setImageResource(headerImageRes);
        headerArrow = view;
        
        layout.addView(view);
        // The second element of the measured size is taken as the height, measured before any
        // negative padding is applied.
        headerHeight = ViewMeasure.measure(layout)[1];
        // A top padding of minus the header's own height lays the header out 0 px tall, so it
        // stays hidden until the padding rises toward 0.
        layout.setPadding(0, -headerHeight, 0, 0);
        headerView = layout;
        
        return headerView;
    } // end getHeaderView()
    
    @Override
    public View getFooterView()
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        
        ImageView view = new ImageView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setImageResource(footerImageRes);
        footerArrow = view;
        
        layout.addView(view);
        footerHeight = ViewMeasure.measure(layout)[1];
        // The footer is hidden the same way, through its bottom padding.
        layout.setPadding(0, 0, 0, -footerHeight);
        footerView = layout;
        
        return footerView;
    } // end getFooterView()
    
    @Override
    public int getHeaderThreshold()
    {
        // The threshold equals the full header height, and it stays 0 until getHeaderView has run.
        return headerHeight;
    } // end getHeaderThreshold()
    
    @Override
    public int getFooterThreshold()
    {
        return footerHeight;
    } // end getFooterThreshold()
    
    @Override
    public void onScrollPull(int delta, int direction)
    {
        // Any running reveal, collapse or spin is cancelled first so the finger alone drives the
        // padding; cancelling a reveal also stops its pending trigger.fire.
        if (headerAnimator != null)
            headerAnimator.cancel();
        
        if (footerAnimator != null)
            footerAnimator.cancel();
        
        if (rotateAnimator != null)
            rotateAnimator.cancel();
        
        // Finger movement is scaled and truncated toward zero: delta 45 at ratio 0.5 gives 22 px,
        // and -45 gives -22.
        int height = (int) (scrollRatio * delta);
        float rotation = rotationRatio * delta;
        
        // direction: 0为头部，1为尾部
        if (direction == 0)
        {
            // getHeight is the header's laid-out height. If shrinking by height would take it
            // below 0, the overshoot is added back so the header stops at hidden. For a hidden 60
            // px header (height 0, padding -60), height +20 gives padding -40 and shows 20 px.
            // Height -20 gives paddingTop -20 and h2 -80, so the padding is -80 - (-20) = -60,
            // still hidden.
            int paddingTop = headerView.getHeight() + height;
            int h2 = headerView.getPaddingTop() + height;
            paddingTop = (paddingTop >= 0 ? 0 : paddingTop);
            
            headerView.setPadding(0, h2 - paddingTop, 0, 0);
            // The rotation accumulates without a limit, so the arrow turns further the longer the
            // drag, and turns backwards when delta is negative.
            headerArrow.setRotation(headerArrow.getRotation() + rotation);
        } // end if
        else if (direction == 1)
        {
            // This mirrors the header case on the bottom padding, where an upward drag (negative
            // delta) grows the footer. For a hidden 60 px footer, height -20 gives padding -40.
            // Height +20 adds the 20 px overshoot back, leaving the padding at -60.
            int paddingTop = footerView.getHeight() - height;
            int h2 = footerView.getPaddingBottom() - height;
            paddingTop = (paddingTop < 0 ? -paddingTop : 0);
            
            footerView.setPadding(0, 0, 0, h2 + paddingTop);
            footerArrow.setRotation(footerArrow.getRotation() + rotation);
        } // end if
    } // end onScrollPull()
    
    @Override
    public void requestLoad(final GeniusListView.ListLoadTrigger trigger, int direction, int loadState)
    {
        // direction: 0为头部，1为尾部；loadState: 1为收回，2为刷新
        if (direction == 0)
        {
            if (loadState == 1)
            {
                // A loadState of 1 animates the padding back to minus the full height, hiding the
                // header, and fires no trigger.
                headerAnimator = animateHeader(-headerHeight);
                headerAnimator.start();
            } // end if
            else if (loadState == 2)
            {
                // A loadState of 2 reveals the header fully at padding 0, and the trigger fires
                // only if that animation ends on its own.
                headerAnimator = animateHeader(0);
                headerAnimator.addListener(new ValueAnimator.AnimatorListener()
                {
                    // Android calls onAnimationEnd after onAnimationCancel as well, so this flag
                    // stops a reveal cancelled by a new drag from firing the load.
                    private boolean cancelled = false;
                    
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        
                    } // end onAnimationStart()
                    
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        if (!cancelled)
                            trigger.fire();
                    } // end onAnimationEnd()
                    
                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        cancelled = true;
                    } // end onAnimationCancel()
                    
                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                        
                    } // end onAnimationRepeat()
                });
                headerAnimator.start();
                
                // The spin starts alongside the reveal from the arrow's current angle and runs
                // until onPullFinished cancels it.
                rotateAnimator = createRotateAnimator(headerArrow);
                rotateAnimator.start();
            } // end else
        } // end if
        else if (direction == 1)
        {
            if (loadState == 1)
            {
                footerAnimator = animateFooter(-footerHeight);
                footerAnimator.start();
            } // end if
            else if (loadState == 2)
            {
                // The footer follows the same reveal-then-fire sequence as the header, acting on
                // the bottom padding.
                footerAnimator = animateFooter(0);
                footerAnimator.addListener(new ValueAnimator.AnimatorListener()
                {
                    private boolean cancelled = false;
                    
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                    } // end onAnimationStart()
                    
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        if (!cancelled)
                            trigger.fire();
                    } // end onAnimationEnd()
                    
                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        cancelled = true;
                    } // end onAnimationCancel()
                    
                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                    } // end onAnimationRepeat()
                });
                footerAnimator.start();
                
                rotateAnimator = createRotateAnimator(footerArrow);
                rotateAnimator.start();
            } // end else if
        } // end else if
    } // end requestLoad
    
    @Override
    public void onPullFinished(boolean success, int direction)
    {
        // A loadState 2 request must have created rotateAnimator before this call. The success
        // flag does not change what happens here.
        rotateAnimator.cancel();
        
        if (direction == 0)
        {
            // The collapse starts from wherever the padding is now, so an interrupted reveal also
            // ends hidden.
            headerAnimator = animateHeader(-headerHeight);
            headerAnimator.start();
        } // end if
        else if (direction == 1)
        {
            footerAnimator = animateFooter(-footerHeight);
            footerAnimator.start();
        } // end else if
    } // end onPullFinished()
    
    public void setScrollRatio(float scrollRatio)
    {
        this.scrollRatio = scrollRatio;
    } // end setScrollRatio()
    
    public void setRotationRatio(float rotationRatio)
    {
        this.rotationRatio = rotationRatio;
    } // end setRotationRatio()
    
    public void setAnimDuration(int animDuration)
    {
        this.animDuration = animDuration;
    } // end setAnimDuration()
    
    public void setRotateDuration(int rotateDuration)
    {
        this.rotateDuration = rotateDuration;
    } // end setRotateDuration()
    
    private ValueAnimator animateHeader(int paddingTo)
    {
        // Animating from the current padding rather than a fixed start means a collapse after a
        // partial drag covers only the remaining distance, still over animDuration ms.
        ValueAnimator animator = ValueAnimator.ofInt(headerView.getPaddingTop(), paddingTo);
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int h = (Integer) animation.getAnimatedValue();
                headerView.setPadding(0, h, 0, 0);
            } // end onAnimationUpdate()
        });
        
        return animator;
    } // end animateHeader()
    
    private ValueAnimator animateFooter(int paddingTo)
    {
        ValueAnimator animator = ValueAnimator.ofInt(footerView.getPaddingBottom(), paddingTo);
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int h = (Integer) animation.getAnimatedValue();
                footerView.setPadding(0, 0, 0, h);
            } // end onAnimationUpdate()
        });
        
        return animator;
    } // end animateFooter()
    
    private ValueAnimator createRotateAnimator(final View view)
    {
        // A linear, endlessly repeating 360° turn from the view's current angle, one turn per
        // rotateDuration ms, so the spin continues from wherever the drag left the arrow.
        ValueAnimator animator = ValueAnimator.ofFloat(view.getRotation(), view.getRotation() + 360);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(rotateDuration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float rotate = (Float) animation.getAnimatedValue();
                view.setRotation(rotate);
            } // end onAnimationUpdate()
        });
        
        return animator;
    } // createRotateAnimator()
}
