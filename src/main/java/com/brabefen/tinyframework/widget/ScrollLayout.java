/*
 * Scrolls its content within a range of positions by dragging and flinging, and clamps every
 * scrollTo to the min and max scroll values on each axis. One GestureDetector does the dragging,
 * and its flings run through an OverScroller. A second detector only decides when to take a
 * gesture from a child: once a scroll is detected and there is room to scroll. By default the
 * maximum bounds are recomputed from the children before every draw; subclasses can switch this
 * off and use the protected setters instead.
 */
package com.brabefen.tinyframework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.brabefen.framework.util.ImageUtils;
import com.brabefen.framework.util.ViewMeasure;

public class ScrollLayout extends FrameLayout {
	private GestureDetector dragDetector;
	private GestureDetector boundsDetector;
	private DragListener dragListener;
	private int minScrollX;
	private int minScrollY;
	private int maxScrollX;
	private int maxScrollY;
	private boolean measureContent;
	private OverScroller scroller;
	private OnScrollListener scrollListener;
	/**
	 * The drag detector's answer for the last down, replayed by onTouchEvent because the down was
	 * already fed to the detector during interception.
	 */
	private boolean consumedDown;
	
	@SuppressWarnings({"WeakerAccess", "EmptyMethod"})
	public interface OnScrollListener {
		void onScrolled(int scrollDx, int scrollDy);
	}
		
	/**
	 * Constructors
	 * */
	public ScrollLayout(Context context) {
		super(context);
		dragDetector = null;
		boundsDetector = null;
		dragListener = null;
		minScrollX = 0;
		minScrollY = 0;
		maxScrollX = 0;
		maxScrollY = 0;
		measureContent = true;
		scroller = null;
		scrollListener = null;
		consumedDown = false;
		initGestures();
	}
	
	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragDetector = null;
		boundsDetector = null;
		dragListener = null;
		minScrollX = 0;
		minScrollY = 0;
		maxScrollX = 0;
		maxScrollY = 0;
		measureContent = true;
		scroller = null;
		scrollListener = null;
		consumedDown = false;
		initGestures();
	}
	
	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dragDetector = null;
		boundsDetector = null;
		dragListener = null;
		minScrollX = 0;
		minScrollY = 0;
		maxScrollX = 0;
		maxScrollY = 0;
		measureContent = true;
		scroller = null;
		scrollListener = null;
		consumedDown = false;
		initGestures();
	}
	
	/**
	 * Initialize gesture detectors
	 * */
	private void initGestures() {
		scroller = new OverScroller(getContext());
		//Drag gesture
		dragListener = new DragListener();
		dragDetector = new GestureDetector(getContext(), dragListener);
		dragDetector.setIsLongpressEnabled(false);
		//Bounds gesture
		boundsDetector = new GestureDetector(getContext(), new BoundsListener());
		boundsDetector.setIsLongpressEnabled(false);
				
		//Watch the layout, update the scroll bounds
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (measureContent) {
					// Running before each draw lets the bounds follow changes in child size or
					// position by the next frame.
					updateScrollBounds();
				}
				return true;
			}
		});
	}
	
	/**
	 * Dispatch touch event
	 * */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Intercept touch event; if is dragging, then intercept
	 * */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			//1. consume the down-event if return true
			consumedDown = dragDetector.onTouchEvent(event);
		} else {
			//2. feed other events to the drag detector without scrolling
			dragListener.setDragEnabled(false);	//disable dragging and flinging, only track the gesture
			dragDetector.onTouchEvent(event);
			dragListener.setDragEnabled(true);
		}
		//3. if intercept, the ScrollLayout should process the event
		return boundsDetector.onTouchEvent(event);
	}

	/**
	 * Consume by onTouchEvent
	 * */
	@Override
    @SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return consumedDown;
		} else {
			return dragDetector.onTouchEvent(event);
		}		
	}
	
	private void updateScrollBounds() {
		//Get content bounds
		int childCount = getChildCount();
		int newScrollX = 0;
		int newScrollY = 0;
		View child = null;
		for (int i = 0; i < childCount; i++) {
			child = getChildAt(i);
			int[] size = ViewMeasure.measure(child);
			int childWidth = size[0];
			int childHeight = size[1];
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)child.getLayoutParams();
			int marginX = lp.rightMargin;
			int marginY = lp.bottomMargin;
			//Adaptive width/height, otherwise use pre-defined dimension
			if (lp.width < childWidth) {
				lp.width = childWidth;
			} else {
				childWidth = lp.width;
			}
			if (lp.height < childHeight) {
				lp.height = childHeight;
			} else {
				childHeight = lp.height;
			}
			// How far the child's right edge plus right margin reaches past this view's inner
			// right edge, e.g. a child at x 0, 800 wide, in a 500-wide view without margin or
			// padding gives 300.
			int dx = ImageUtils.roundWithMode(childWidth + child.getX() + marginX - getWidth() + getPaddingRight(), 0);
			// The largest overshoot over all children becomes the new maximum; it stays 0 when
			// nothing overshoots or there are no children, and the minimum bounds are not touched
			// here.
			if (dx > newScrollX) {
				newScrollX = dx;
			}
			int dy = ImageUtils.roundWithMode(childHeight + child.getY() + marginY - getHeight() + getPaddingBottom(), 0);
			if (dy > newScrollY) {
				newScrollY = dy;
			}
		}
		//Clamp the current position to the new bounds
		if (newScrollX != maxScrollX || newScrollY != maxScrollY) {
			// When a maximum shrinks below the current scroll on an axis, that axis is pulled back
			// to the new maximum while the other keeps its position.
			if (getScrollX() > newScrollX) {
				if (getScrollY() > newScrollY) {
					scrollTo(newScrollX, newScrollY);
				} else {
					scrollTo(newScrollX, getScrollY());
				}
			} else if (getScrollY() > newScrollY) {
				if (getScrollX() > newScrollX) {
					scrollTo(newScrollX, newScrollY);
				} else {
					scrollTo(getScrollX(), newScrollY);
				}
			}
			maxScrollX = newScrollX;
			maxScrollY = newScrollY;
		}
	}
	
	@Override
	public void computeScroll() {
		//Called while the fling is in progress
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
		}
	}
	
	private class DragListener extends GestureDetector.SimpleOnGestureListener {
		private boolean dragEnabled = true;
		@Override
		public boolean onDown(MotionEvent motionEvent) {
			//1. stop the scroller
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			//2. requests consuming the following events
			return maxScrollX > 0 || maxScrollY > 0 || minScrollX < 0 || minScrollY < 0;
		}
		
		@Override
		public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
			if (dragEnabled) {
				// distanceX and distanceY are the previous minus the current finger position, so
				// scrolling by them moves the content with the finger.
				scrollBy((int)distanceX , (int)distanceY);
				return true;
			}
			return false;
		}
		
		@Override
		public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
			if (dragEnabled) {
				// Velocities are negated because scroll offsets grow opposite to finger motion;
				// the fling stops at the current bounds, and invalidate starts the computeScroll
				// loop.
				scroller.fling(getScrollX(), getScrollY(), (int)-velocityX,	(int)-velocityY,
						minScrollX, maxScrollX,	minScrollY,	maxScrollY);
				invalidate();
				return true;
			}
			return false;
		}
		
		public void setDragEnabled(boolean enabled) {
			dragEnabled = enabled;
		}
	}
	
	private class BoundsListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
			return maxScrollX > 0 || maxScrollY > 0 || minScrollX < 0 || minScrollY < 0;
		}
	}
	
	/**
	 * @param min the minimum scroll-amount
	 * */
	protected void setMinScrollX(int min) {
		// The minimum is never above 0, so the range always includes position 0.
		this.minScrollX = min > 0 ? 0 : min;
	}
	
	public int getMinScrollX() {
		return minScrollX;
	}
	
	/**
	 * @param min the minimum scroll-amount 
	 * */
	protected void setMinScrollY(int min) {
		this.minScrollY = min > 0 ? 0 : min;
	}
	
	public int getMinScrollY() {
		return minScrollY;
	}

	/**
	 * @param max the maximum scroll-amount
	 * */
	protected void setMaxScrollX(int max) {
		// Likewise the maximum is never below 0, e.g. a request of -200 stores 0.
		this.maxScrollX = max < 0 ? 0 : max;
	}
	
	public int getMaxScrollX() {
		return maxScrollX;
	}
	
	/**
	 * @param max the maximum scroll-amount
	 * */
	protected void setMaxScrollY(int max) {
		this.maxScrollY = max < 0 ? 0 : max;
	}
	
	public int getMaxScrollY() {
		return maxScrollY;
	}
	
	/**
	 * Set whether measure the content bounds
	 * */
	protected void setMeasureContentSize(boolean measure) {
		this.measureContent = measure;
	}

	
	/**
	 * Set whether dragging and flinging are enabled;
	 * disabled while pinching, so that scaling and dragging do not happen at the same time.
	 * */
	protected void setActive(boolean active) {
		dragListener.setDragEnabled(active);
	}
	
	/**
	 * Register scroll listener, triggered when the scroll position changes
	 * @param listener the on-scroll-listener
	 * */
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}
	
	@Override
	public void scrollTo(int x, int y) {
		// Every scroll passes through here, including scrollBy from dragging and the fling steps,
		// e.g. with maxScrollX 300 a request for x 350 ends at 300.
		if (x > maxScrollX) {
			x = maxScrollX;
		} else if (x < minScrollX) {
			x = minScrollX;
		}
		if (y > maxScrollY) {
			y = maxScrollY;
		} else if (y < minScrollY) {
			y = minScrollY;
		}
		super.scrollTo(x, y);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener receives the change since the previous position, not the new position.
		int scrollDx = l - oldl;
		int scrollDy = t - oldt;
		if (scrollListener != null) {
			scrollListener.onScrolled(scrollDx, scrollDy);
		}
	}
}
