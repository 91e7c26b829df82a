/*
 * Scrolls its content within a range computed from the children's sizes. While
 * needsInitContentSize is true, every global layout calls updateBounds, which raises
 * maxScrollX/maxScrollY to how far each child reaches past the right and bottom padding. Touches
 * go to a GestureDetector that drags with scrollBy and flings with an OverScroller, whose steps
 * computeScroll applies. scrollTo clamps every position to the min/max range, and onScrollChanged
 * reports each change to an optional listener.
 */
package com.brabefen.framework.widget;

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

/**
 * <p>ScrollLayout在其中的child超过{@link #getPaddingBottom()}和{@link #getPaddingRight()}时提供移动功能的FrameLayout</p>
 * 
 *
 */
public class ScrollLayout extends FrameLayout{

	private GestureDetector gestureDetector;
	private OverScroller scroller;
	
	/**
	 * All four at zero make onDown decline gestures. The minimums stay 0 unless a subclass sets
	 * them.
	 */
	private int minScrollX = 0;
	private int minScrollY = 0;
	private int maxScrollX = 0;
	private int maxScrollY = 0;
	
	/**
	 * While true, each global layout recomputes the bounds; setInitContentSize(false) stops this.
	 */
	private boolean needsInitContentSize = true;
	
	private OnScrollListener scrollListener = null;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		scroller = new OverScroller(getContext());
		gestureDetector = new GestureDetector(getContext(), new ScrollGestureListener());
		gestureDetector.setIsLongpressEnabled(false);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(needsInitContentSize){
					updateBounds();
				}
			}
		});
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * 更新最大最小范围
	 */
	private void updateBounds() {
		// The maximums are only ever raised here, never lowered. Each child's size is the larger
		// of the ViewMeasure result and its layout params. Negative MATCH_PARENT/WRAP_CONTENT
		// widths always lose, and the measured value is written back into the params.
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			int[] childSize = ViewMeasure.measure(child);
			int measuredWidth = childSize[0];
			int measuredHeight = childSize[1];
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
			int rightMargin = layoutParams.rightMargin;
			int bottomMargin = layoutParams.bottomMargin;
			if(layoutParams.width < measuredWidth){
				layoutParams.width = measuredWidth;
			}else{
				measuredWidth = layoutParams.width;
			}
			
			if(layoutParams.height < measuredHeight){
				layoutParams.height = measuredHeight;
			}else{
				measuredHeight = layoutParams.height;
			}
			
			//max(child的宽度+child的x坐标+child的margin-M的宽度+M的padding, 0)
			int childMaxScrollX = Math.max(ImageUtils.roundWithMode(measuredWidth + child.getX() + rightMargin - getWidth() + getPaddingRight(), ImageUtils.ROUND_UP), 0);
			if(childMaxScrollX > maxScrollX){
				maxScrollX = childMaxScrollX;
			}
			
			int childMaxScrollY = Math.max(ImageUtils.roundWithMode(measuredHeight + child.getY() + bottomMargin - getHeight() + getPaddingBottom(), ImageUtils.ROUND_UP), 0);
			if(childMaxScrollY > maxScrollY){
				maxScrollY = childMaxScrollY;
			}
		}
	}



	@Override
	public void computeScroll() {
		// While a fling runs, each frame moves to the scroller's position, and scrollTo clamps it
		// to the range.
		if(scroller.computeScrollOffset()){
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
		}
	}

	protected void setMaxScrollX(int maxScrollX) {
		this.maxScrollX = maxScrollX;
	}
	
	public int getMaxScrollX(){
		return this.maxScrollX;
	}

	protected void setMinScrollX(int minScrollX) {
		this.minScrollX = minScrollX;
	}

	public int getMinScrollX(){
		return this.minScrollX;
	}
	protected void setMaxScrollY(int maxScrollY) {
		this.maxScrollY = maxScrollY;
	}
	
	public int getMaxScrollY(){
		return this.maxScrollY;
	}
	protected void setMinScrollY(int minScrollY) {
		this.minScrollY = minScrollY;
	}
	
	public int getMinScrollY(){
		return this.minScrollY;
	}
	
	public void setInitContentSize(boolean needsInitContentSize){
		this.needsInitContentSize = needsInitContentSize;
	}
	
	public void setOnScrollListener(OnScrollListener onScrollListener){
		this.scrollListener = onScrollListener;
	}

	private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning false when there is no range lets the rest of the gesture pass. Otherwise
			// any running fling stops so the finger takes over.
			if(minScrollX == 0 && maxScrollX == 0 && minScrollY == 0 && maxScrollY == 0){
				return false;
			}else{
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				return true;
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// The casts drop fractional pixels; scrollBy goes through the clamping scrollTo.
			scrollBy((int) distanceX, (int) distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Velocities are negated because the scroll offset moves opposite to the finger.
			// invalidate makes the framework call computeScroll.
			scroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY,
					minScrollX, maxScrollX, minScrollY, maxScrollY);
			invalidate();
			return true;
		}



	}

	public interface OnScrollListener{
		/**
		 * Receives the change in scroll offset, in pixels, since the last change.
		 */
		public void onScrolled(int dx, int dy);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll path, including scrollBy and computeScroll, ends up here, so the offset
		// never leaves the range.
		if(x > maxScrollX){
			x = maxScrollX;
		}else if(x < minScrollX){
			x = minScrollX;
		}
		if(y > maxScrollY){
			y = maxScrollY;
		}else if(y < minScrollY){
			y = minScrollY;
		}
		super.scrollTo(x, y);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollListener != null)
			scrollListener.onScrolled(l - oldl, t - oldt);
	}

}
