/*
 * A pull list whose touch interception can be turned off for the rest of one gesture:
 * setInterceptable(false) makes onInterceptTouchEvent return false, leaving the events with the
 * children, and the next ACTION_DOWN turns interception back on.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 节目分类列表
 */
public class CategoryListView extends PullListView
{
    
    private boolean interceptable = true;
    
    public CategoryListView(Context context)
    {
        super(context);
    }
    
    public CategoryListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public CategoryListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
    	// Resetting on each new gesture means a child must call setInterceptable(false) again
    	// during every gesture it wants to keep.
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
