/*
 * Decides whether a vertical drag on a ListView is an edge pull: a downward drag while the first
 * item is fully at the top, or, unless in top-only mode, an upward drag while the last item ends
 * at the list's bottom. Only onScroll2 is overridden, and it relies on the base class passing
 * distances in the finger's direction. setListView must be called before touches arrive, because
 * listView and its adapter are used without a check.
 */
package com.brabefen.framework.widget.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 为ListView定制的手势处理器。
 *
 * 在MODE_TOP_ONLY模式下只处理列表头部的下拉手势，不处理列表底部的上拉手势。
 */
public class ListGestureHandler extends GestureHandler
{
    public static final int MODE_TOP_ONLY = 1;
    /**
     * Any value other than MODE_TOP_ONLY enables the bottom check, because onScroll2 tests only
     * for MODE_TOP_ONLY.
     */
    public static final int MODE_BOTH_EDGES = 2;
    
    // 待处理的ListView
    private ListView listView = null;
    
    // 模式
    private int mode = MODE_TOP_ONLY;
    
    public ListGestureHandler(Context context)
    {
        super(context);
    } // end ListGestureHandler()
    
    @Override
    protected boolean onScroll2(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // 过大的横滑视为列表滑动
        if (Math.abs(distanceY) < Math.abs(distanceX))
            return false;
        
        // 列表为空时允许上下拉刷新
        int count = listView.getAdapter().getCount();
        // An empty list counts as being at both edges, so any vertical drag, up or down, is
        // claimed whatever the mode.
        if (count == 0)
        {
            return true;
        }
        // 检测ListView头部下拉
        if (listView.getFirstVisiblePosition() == 0)
        {
            View view = listView.getChildAt(0);
            // The first child's bottom equals its height only when its top is at 0, which means
            // the first item is fully scrolled into view.
            if (view != null && view.getBottom() == view.getHeight())
                if (distanceY > 0)
                    return true;
        }
        
        // 检测ListView尾部上拉
        if (mode == MODE_TOP_ONLY)
        {
            return false;
        }
        
        // The bottom edge is reached when the last adapter item is visible and its view ends
        // exactly at the list's height, and only an upward finger move (negative distanceY) is
        // claimed there.
        if (listView.getLastVisiblePosition() == (count - 1))
        {
            View view = listView.getChildAt(listView.getChildCount() - 1);
            if (view != null && view.getBottom() == listView.getHeight())
            {
                if (distanceY < 0)
                    return true;
            }
        }
        
        return false;
    }
    
    public void setListView(ListView listView)
    {
        this.listView = listView;
    } // end setListView()
    
    /**
     * 设置工作模式。
     *
     * @param mode MODE_TOP_ONLY或MODE_BOTH_EDGES
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }
}
