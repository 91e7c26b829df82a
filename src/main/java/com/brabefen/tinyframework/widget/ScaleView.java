/*
 * Zooms a single child with pinch gestures or programmatic calls, while reusing ScrollLayout for
 * dragging and flinging the zoomed child. Touches feed a ScaleGestureDetector and a tap
 * GestureDetector. Pinches, the scale animation and setScaleTo all end in applyScale, which sets
 * the child's scale, derives symmetric scroll bounds from it and scrolls by the focus point's
 * offset scaled with the zoom ratio. The current scale is shared state read by every listener
 * callback. Automatic bounds measuring is switched off because applyScale sets the bounds itself.
 */
package com.brabefen.tinyframework.widget;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ScaleView extends ScrollLayout {
	
	private ScaleGestureDetector	scaleDetector;
	private GestureDetector			gestureDetector;
	private float 					scale;
	private float 					maxScale;	//Multiplier of the pinch scale factor
	private ValueAnimator			scaleAnimator;
	private TimeInterpolator		interpolator;
	private int						animDuration;
	private OnGestureListener		gestureListener;
	
	@SuppressWarnings("WeakerAccess")
	public interface OnGestureListener {
		void		onUp(float scale, MotionEvent event);
		void 		onSingleTap(float scale, MotionEvent event);
		void 		onDoubleTapUp(float scale, MotionEvent event);
	}
	
	public ScaleView(Context context) {
		super(context);
		scaleDetector = null;
		gestureDetector = null;
		scale = 1.0f;
		maxScale = 1.0f;
		scaleAnimator = null;		
		interpolator = new AccelerateDecelerateInterpolator();
		animDuration = 300;
		gestureListener = null;
		initGestures();
	}
	
	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = null;
		gestureDetector = null;
		scale = 1.0f;
		maxScale = 1.0f;
		scaleAnimator = null;
		interpolator = new AccelerateDecelerateInterpolator();
		animDuration = 300;
		gestureListener = null;
		initGestures();
	}
	
	public ScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scaleDetector = null;
		gestureDetector = null;
		scale = 1.0f;
		maxScale = 1.0f;
		scaleAnimator = null;
		interpolator = new AccelerateDecelerateInterpolator();
		animDuration = 300;
		gestureListener = null;
		initGestures();
	}
	
	private void initGestures() {
		// Keeps ScrollLayout from recomputing the maximum bounds on each pre-draw, which would
		// overwrite those set by applyScale.
		setMeasureContentSize(false);
		//Gestures creation
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleHandler());
		gestureDetector = new GestureDetector(getContext(), new TapListener());
		gestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * Dispatch touch event
	 * */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Intercept touch event
	 * */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = super.onInterceptTouchEvent(event);
		if (getChildCount() == 0) {
			return false;
		}	
		// A second finger takes the gesture away from the child so the pinch reaches onTouchEvent.
		if (event.getPointerCount() >= 2) {
			intercept = true;
		}
		return intercept;
	}
	
	@Override
    @SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() >= 2) {
			//Disable drag
			setActive(false);
		} else {
			setActive(true);
		}
		//2. pass the event to the scroll layout
		super.onTouchEvent(event);
		//3. cancel scale animator
		if (scaleAnimator != null) {
			// Any touch stops a running scale animation so the finger takes over from the current
			// scale.
			scaleAnimator.cancel();
		}
		//4. dispatch event to scale and tap detectors
		scaleDetector.onTouchEvent(event);
		// True for events of a double tap, since onDoubleTapEvent returns true, so the up that
		// ends a double tap does not also report onUp.
		boolean doubleTapped = gestureDetector.onTouchEvent(event);		
		//5. handle up/cancel event
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (!doubleTapped && gestureListener != null) {
				gestureListener.onUp(scale, event);						
			}
		}
		//event handled end
		return true;
	}
	
	@Override
	protected void onFinishInflate() {
		// Only child 0 is ever scaled, so a second child is rejected at inflation.
		if (getChildCount() > 1) {
			throw new RuntimeException("ScaleView only contains one child");
		}
	}
	
	private class ScaleHandler implements ScaleGestureDetector.OnScaleGestureListener {
		private float	startScale = 0.0f;
		private int		focusX = 0;
		private int		focusY = 0;
		private int		startScrollX = 0;
		private int		startScrollY = 0;
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Because onScale returns false, the detector keeps measuring against the span at
			// gesture start, so the factor is cumulative: spreading the fingers to 1.5 times the
			// start span gives ds 0.5 and, with startScale 1 and maxScale 1, a new scale of 1.5.
			float ds = detector.getScaleFactor() - 1;	//start from 1.0f
			float newScale = startScale + ds * maxScale;
			// Pinching far inside the start span can push the result negative, so it stops at 0.
			if (newScale < 0) {
				newScale = 0;
			}
			applyScale(startScale, newScale, startScrollX, startScrollY, focusX, focusY);
			return false;
		}
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning false ignores the pinch when there is no child for applyScale to scale.
			if (getChildCount() == 0) {
				return false;
			}
			// Start scale, focus and scroll stay fixed for the whole pinch, so every onScale step
			// is computed from the same origin.
			startScale = scale;
			focusX = (int)detector.getFocusX();
			focusY = (int)detector.getFocusY();
			startScrollX = getScrollX();
			startScrollY = getScrollY();
			return true;
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			
		}
	}
	
	private class TapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			if (gestureListener != null) {
				gestureListener.onSingleTap(scale, event);
			}
			return true;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			// Only the up of the second tap reports; the down and moves of the double tap are
			// consumed silently.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (gestureListener != null) {
					gestureListener.onDoubleTapUp(scale, event);
				}
			}
			return true;
		}
	}
	
	private void startScaleAnimation(float newScale, final int focusX, final int focusY) {
		//1. cancel scale animation
		if (scaleAnimator != null) {
			scaleAnimator.cancel();
		}		
		// Captured once so each frame recomputes from the same start, not from the previous frame.
		final float startScale = scale; 
		final int startScrollX = getScrollX();
		final int startScrollY = getScrollY();
		//2. animation creation
		scaleAnimator = ValueAnimator.ofFloat(startScale, newScale);
		scaleAnimator.setDuration(animDuration);
		scaleAnimator.setInterpolator(interpolator);
		scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				Float value = (Float)animator.getAnimatedValue();
				applyScale(startScale, value, startScrollX, startScrollY, focusX, focusY);
			}
		});
		scaleAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				// cancel also runs onAnimationEnd, so the field is cleared whether the animation
				// finishes or is cancelled.
				scaleAnimator = null;
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
		scaleAnimator.start();
	}

	/**
	 * Scale absolute center, with duration and interpolator
	 * */
	public void animateScaleTo(float newScale) {
		animateScaleTo(newScale, getWidth() / 2, getHeight() / 2);
	}
	
	/**
	 * Scale absolutely to, with duration and interpolator
	 * */
	public void animateScaleTo(float newScale, int focusX, int focusY) {
		startScaleAnimation(newScale, focusX, focusY);
	}

	/**
	 * Scale absolute center, without animator
	 * */
	public void setScaleTo(float newScale) {
		setScaleTo(newScale, getWidth() / 2, getHeight() / 2);
	}

	/**
	 * Scale absolutely to, without animator
	 * */
	public void setScaleTo(float newScale, int focusX, int focusY) {
		applyScale(scale, newScale, getScrollX(), getScrollY(), focusX, focusY);
	}

	private void applyScale(float startScale, float newScale, int startScrollX, int startScrollY,
							int focusX, int focusY) {
		int width = getWidth() / 2;
		int height = getHeight() / 2;
		int startScrollOffsetX = (int)(width * newScale);
		int startScrollOffsetY = (int)(height * newScale);
		// Focus point relative to the view centre, in scrolled coordinates at the start of the
		// scale.
		int x = focusX - width + startScrollX;
		int y = focusY - height + startScrollY;
		//set scale
		View child = getChildAt(0);
		child.setScaleX(newScale);
		child.setScaleY(newScale);
		//update scrolling min/max
		setMinScrollX(width - startScrollOffsetX);
		setMinScrollY(height - startScrollOffsetY);
		setMaxScrollX(startScrollOffsetX - width);
		setMaxScrollY(startScrollOffsetY - height);
		//scroll(tap-point: relative-coordinates(x, y) / width / (tap-point x' in scale start) * width' + offset-x) global-axis
		int deltaX = (int)(width * startScale) == 0 ? 0
				: (int)(1.0f * x / (int)(width * startScale) * startScrollOffsetX) + startScrollX - x;
		int deltaY = (int)(height * startScale) == 0 ? 0
				: (int)(1.0f * y / (int)(height * startScale) * startScrollOffsetY) + startScrollY - y;
		//scroll, keeping the focus point in place
		scrollTo(deltaX, deltaY);
		scale = newScale;
	}
	
	/**
	 * Set tap/up gesture listener
	 * */
	public void setOnGestureListener(OnGestureListener listener) {
		gestureListener = listener;
	}
}
