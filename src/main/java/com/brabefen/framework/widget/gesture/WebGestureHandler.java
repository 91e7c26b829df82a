/*
 * Claims a drag on a WebView as a pull only when the page is scrolled to its very top and the
 * finger moves downward more than sideways. Every other case returns false. setWebView must be
 * called before touches arrive.
 */
package com.brabefen.framework.widget.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 为WebView定制的手势处理器。
 */
public class WebGestureHandler extends GestureHandler
{
    // 待处理的WebView
    private WebView webView = null;
    
    public WebGestureHandler(Context context)
    {
        super(context);
    } // end WebGestureHandler()
    
    @Override
    protected boolean onScroll2(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        if (webView.getScrollY() != 0)
            return false;
        
        // 过大的横滑不作处理
        if (Math.abs(distanceY) < Math.abs(distanceX))
            return false;
        
        // Zero or upward movement is not a pull. A tie between horizontal and vertical movement
        // got past the previous check.
        if (distanceY <= 0)
            return false;
        
        return true;
    }
    
    public void setWebView(WebView webView)
    {
        this.webView = webView;
    } // end setWebView()
}
