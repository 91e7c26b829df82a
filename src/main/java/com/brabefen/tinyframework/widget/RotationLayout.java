/*
 * Spins the whole layout one full turn per animation cycle, using a ValueAnimator that writes its
 * animated value into the view rotation on each frame. The startRotation overloads fill in
 * defaults: a linear interpolator, 800 ms, and a repeat count of -1, which ValueAnimator treats as
 * infinite. stopRotation cancels the running animator.
 */
package com.brabefen.tinyframework.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

public class RotationLayout extends RelativeLayout {
	private ValueAnimator	animator;
	
	public RotationLayout(Context context) {
		super(context);
		animator = null;
	}
	
	public RotationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		animator = null;
	}

	public RotationLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		animator = null;
	}
	
	/**
	 * Start rotation according to default attribute
	 * */
	public void startRotation() {
		startRotation(new LinearInterpolator());
	}
	
	/**
	 * Start rotation with animator interpolator
	 * */
	public void startRotation(TimeInterpolator interpolator) {
		startRotation(interpolator, 800);
	}
	
	/**
	 * Start rotation with animator interpolator, animator duration
	 * */
	public void startRotation(TimeInterpolator interpolator, int duration) {
		startRotation(interpolator, duration, -1);
	}
	
	/**
	 * Start rotation with animator interpolator, animator duration,
	 * rotation repeat count
	 * */
	public void startRotation(TimeInterpolator interpolator, int duration,
			int repeatCount) {
		// A call while an animator is running is ignored, including its new interpolator, duration
		// and repeat count.
		if (animator == null || !animator.isRunning()) {
			// Starting from the current angle lets a stopped rotation resume where it was left
			// instead of jumping back.
			animator = ValueAnimator.ofFloat(getRotation(), getRotation() + 360);
			animator.setInterpolator(interpolator);
			animator.setDuration(duration);
			animator.setRepeatCount(repeatCount);
			//time-invoke
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					Float value = (Float)animator.getAnimatedValue();
					setRotation(value);
				}
			});
			animator.start();
		}
	}
	
	/**
	 * Whether this rotation layout is stopped
	 * */
	public boolean isStopped() {
		return animator == null || !animator.isRunning();
	}
	
	/**
	 * Stop animation
	 * */
	public void stopRotation() {
		if (!isStopped()) {
			// cancel leaves the layout at the angle it had reached.
			animator.cancel();
		}
	}
}
