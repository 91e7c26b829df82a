/*
 * A TextView whose background is a single GradientDrawable created with the view, with setters
 * that change that drawable's fill, border, corner radius and alpha in place.
 */
package com.brabefen.tinyframework.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class LabelView extends TextView {
    
    /**
     * Every constructor installs this as the background, so the setters change that background
     * without replacing it.
     */
    private GradientDrawable background = new GradientDrawable();
    
    public LabelView(Context context) {
        super(context);
        applyBackground();
    }
    
    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }
    
    public LabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackground();
    }
    
    private void applyBackground() {
        setBackgroundDrawable(background);
    }
    
    public void setDrawableSolid(int color) {
        background.setColor(color);
    }
    
    public void setDrawableStroke(int width, int color) {
        background.setStroke(width, color);
    }
    
    public void setDrawableRadius(int radius) {
        background.setCornerRadius(radius);
    }
    
    public void setDrawableAlpha(int alpha) {
        background.setAlpha(alpha);
    }
}
