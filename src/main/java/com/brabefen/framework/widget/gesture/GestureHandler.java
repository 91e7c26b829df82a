/*
 * Turns raw touch events into gestures by passing them to an Android GestureDetector, whose
 * listener forwards each recognised gesture to an overridable protected method. Every one of those
 * methods does nothing by default, and the boolean ones return false, so subclasses override only
 * the gestures they care about. The one change on the way through is to scroll distances, which
 * are negated so that subclasses receive movement in the finger's direction. Callers must feed
 * every event of a gesture, in order, through handleTouchEvent for the detector to track it.
 */
package com.brabefen.framework.widget.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureHandler
{
    /**
     * Created once in the constructor and reused for every event, because the detector keeps state
     * across a down, its moves and its up to tell taps, scrolls and flings apart.
     */
    private GestureDetector detector;
    
    public GestureHandler(Context context)
    {
        detector = new GestureDetector(context, new GestureListener());
    } // end GestureHandler()
    
    /**
     * 处理输入的触屏事件
     *
     * @param ev 原生的触屏事件
     */
    public boolean handleTouchEvent(MotionEvent ev)
    {
        // The returned flag comes from whichever callbacks the detector invoked for this event, so
        // it stays false for gestures no subclass has overridden.
        return detector.onTouchEvent(ev);
    }
    
    /* 可供继承的手势处理函数 */
    protected boolean onDown2(MotionEvent e)
    {
        return false;
    }
    
    protected boolean onSingleTapUp2(MotionEvent e)
    {
        return false;
    }
    
    protected boolean onSingleTapConfirmed2(MotionEvent e)
    {
        return false;
    }
    
    protected boolean onDoubleTap2(MotionEvent e)
    {
        return false;
    }
    
    protected boolean onDoubleTapEvent2(MotionEvent e)
    {
        return false;
    }
    
    protected void onShowPress2(MotionEvent e)
    {
        
    }
    
    protected void onLongPress2(MotionEvent e)
    {
    
    }
    
    protected boolean onScroll2(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }
    
    protected boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }
    
    /**
     * Forwards each detector callback to the matching overridable method with the same arguments,
     * except onScroll, whose distances are flipped in sign.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            return GestureHandler.this.onDown2(e);
        } // end onDown()
        
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return GestureHandler.this.onSingleTapUp2(e);
        } // end onSingleTapUp()
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return GestureHandler.this.onSingleTapConfirmed2(e);
        } // end onSingleTapConfirmed()
        
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            return GestureHandler.this.onDoubleTap2(e);
        } // end onDoubleTap()
        
        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return GestureHandler.this.onDoubleTapEvent2(e);
        } // end onDoubleTapEvent()
        
        @Override
        public void onShowPress(MotionEvent e)
        {
            GestureHandler.this.onShowPress2(e);
        } // end onShowPress()
        
        @Override
        public void onLongPress(MotionEvent e)
        {
            GestureHandler.this.onLongPress2(e);
        } // end onLongPress()
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // GestureDetector reports distance as the previous position minus the current one,
            // which runs opposite to the finger. Negating it gives finger-direction values: if the
            // finger moves from y=100 to y=130, the detector passes -30 and onScroll2 receives
            // +30, so a positive distanceY means a downward pull.
            return GestureHandler.this.onScroll2(e1, e2, -distanceX, -distanceY);
        } // end onScroll()
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Velocities already follow the finger, so a downward fling arrives with a positive velocityY.
            return GestureHandler.this.onFling2(e1, e2, velocityX, velocityY);
        } // end onFling()
        
    } // end GestureListener
}
