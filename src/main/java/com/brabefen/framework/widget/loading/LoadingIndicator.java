/*
 * Builds a rounded, translucent box holding an icon and an optional caption to serve as popup
 * content, and spins the icon while the popup is shown. getContentView creates the views and
 * stores the icon, which the animator that onShow starts then rotates, so getContentView must run
 * before onShow. Size and corner radius are held in dp and turned into pixels with the screen
 * density. The setters only store values, which are read when the views, the pixel sizes or the
 * animator are next produced.
 */
package com.brabefen.framework.widget.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.framework.widget.ContentPopupWindow.PopupContent;

/**
 * 加载中的状态框，图标旋转显示，可自定义。
 *
 */
public class LoadingIndicator implements PopupContent
{
    /**
     * Pixels per dp, read once in the constructor and used to scale width, height and
     * cornerRadius.
     */
    private float density = 0f;
    /**
     * Assigned by getContentView and rotated by the animator; it is null until the first
     * getContentView call.
     */
    private ImageView indicator;
    
    // user defined
    private int width = 100;
    private int height = 100; // in dp
    private int color = Color.BLACK;
    private int cornerRadius = 10;
    private float alpha = 0.6f;
    private int iconRes = 0;
    private String text = null;
    private int textColor = Color.WHITE;
    /**
     * The value -1 means the TextView keeps its default size.
     */
    private float textSize = -1f;
    private int rotateDuration = 800; // in ms
    /**
     * Holds the spin started by onShow; onDismiss cancels it and sets this back to null.
     */
    private ValueAnimator animator = null;
    private Context context;
    
    public LoadingIndicator(Context context)
    {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
    }
    
    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    } // end setSize()
    
    public void setBackgroundColor(int color)
    {
        this.color = color;
    } // end setBackgroundColor()
    
    public void setAlpha(float alpha)
    {
        this.alpha = alpha;
    } // end setAlpha()
    
    public void setIconResource(int iconRes)
    {
        this.iconRes = iconRes;
    } // end setIconResource()
    
    public void setText(String text)
    {
        this.text = text;
    }
    
    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }
    
    public void setTextSize(float textSize)
    {
        this.textSize = textSize;
    }
    
    public void setRotateDuration(int rotateDuration)
    {
        this.rotateDuration = rotateDuration;
    } // end setRotateDuration()
    
    @Override
    public View getContentView()
    {
        RelativeLayout root = new RelativeLayout(context);
        
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The alpha is set on the root, so the icon and the caption fade along with the
        // background, not only the fill colour.
        root.setAlpha(alpha);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius in dp is converted to px; for example, 10 dp at density 2.0 gives 20 px.
        drawable.setCornerRadius((int) (cornerRadius * density));
        root.setBackgroundDrawable(drawable);
        
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The icon-and-caption column is centred inside the box both horizontally and vertically.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(params);
        root.addView(layout);
        
        ImageView indicator = new ImageView(context);
        indicator.setImageResource(iconRes);
        indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(indicator);
        
        if (text != null)
        {
            TextView textView = new TextView(context);
            textView.setTextColor(textColor);
            // setTextSize(float) reads the value as sp.
            if (textSize != -1)
                textView.setTextSize(textSize);
            textView.setText(text);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(textView);
        } // end if
        
        // The animator's update listener reads this field on every frame, so a later
        // getContentView moves a running spin onto the new icon.
        this.indicator = indicator;
        
        return root;
    } // end getContentView()
    
    @Override
    public int getContentWidth()
    {
        // For example, 100 dp at density 1.5 gives 150 px; the cast drops any fraction.
        return (int) (width * density);
    } // end getContentWidth()
    
    @Override
    public int getContentHeight()
    {
        return (int) (height * density);
    } // end getContentHeight()
    
    @Override
    public void onShow()
    {
        // A spin that is already running is left alone, so repeated onShow calls do not restart
        // it; otherwise a new animator is built, which picks up the current rotateDuration.
        if (animator == null || !animator.isRunning())
        {
            animator = createRotateAnimator();
            animator.start();
        }
    } // end onShow()
    
    @Override
    public void onDismiss()
    {
        // Only a running animator is cancelled and dropped; the icon keeps the angle at which it
        // stopped.
        if (animator != null && animator.isRunning())
        {
            animator.cancel();
            animator = null;
        }
    } // end onDismiss()
    
    private ValueAnimator createRotateAnimator()
    {
        // Starting from the icon's current angle lets a new spin carry on from where the last one
        // stopped. For example, stopped at 90°, each cycle runs from 90° to 450°. With the linear
        // interpolator and the default 800 ms this is a steady 450° per second.
        ValueAnimator animator = ValueAnimator.ofFloat(indicator.getRotation(), indicator.getRotation() + 360);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(rotateDuration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float rotate = (Float) animation.getAnimatedValue();
                indicator.setRotation(rotate);
            } // end onAnimationUpdate()
        });
        
        return animator;
    } // end createRotateAnimator()
}
