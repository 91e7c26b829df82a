/*
 * A ViewPager that a child can stop from intercepting touches: after setInterceptable(false) the
 * pager passes events on to its children instead of taking over swipes, until the next ACTION_DOWN
 * turns interception back on.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 节目专辑展示
 */
public class CategoryViewPager extends ViewPager
{

    private boolean interceptable = true;
    
    public CategoryViewPager(Context context)
    {
        super(context);
    }

    public CategoryViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
    	// Each gesture starts interceptable, so a false setting never outlasts the gesture it was
    	// made in.
    	if(ev.getAction() == MotionEvent.ACTION_DOWN)
    	{
    		interceptable = true;
    	}
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (interceptable)
        {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }
    
    public void setInterceptable(boolean interceptable)
    {
        this.interceptable = interceptable;
    }
}
