/*
 * Runs one integer-valued settle animation at a time for a pull view, reporting each frame to the
 * subclass through onOffsetChanged and a normal end through onAnimationFinished. Duration and
 * interpolator are read when animateTo builds the animator, so setter changes apply from the next
 * animation. Subclasses use dragFactor as the divisor for raw drag offsets.
 */
package com.brabefen.tinyframework.widget.pull;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.brabefen.tinyframework.widget.PullListView;

abstract public class PullAnimator implements PullListView.PullModel {
    /**
     * Must be non-zero, because the pull views divide offsets by it with integer division; the
     * default of 2 halves each move and drops odd remainders.
     */
    private int dragFactor = 2;

    private int duration = 300;
    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private ValueAnimator animator = null;

    abstract protected void onOffsetChanged(int offset);
    abstract protected void onAnimationFinished();

    public void animateTo(int start, int end) {
    	// A call made while an animation is running is ignored rather than queued, so the running
    	// animation keeps its own end value.
    	if (animator == null || !animator.isRunning()) {
    		animator = ValueAnimator.ofInt(start, end);
    		animator.setDuration(duration);
    		animator.setInterpolator(interpolator);
   		 	animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
   		 		@Override
   		 		public void onAnimationUpdate(ValueAnimator animator) {
   		 			int offset = (Integer)animator.getAnimatedValue();
   		 			onOffsetChanged(offset);
   		 		}
   		 	});
   		 	animator.addListener(new Animator.AnimatorListener() {
   		 		// ValueAnimator.cancel() calls onAnimationCancel before onAnimationEnd, and this
   		 		// flag stops a cancelled run from reporting a finish. Each animateTo call builds a
   		 		// new listener, so the flag starts false for every run.
   		 		private boolean cancelled = false;
		        @Override
		        public void onAnimationStart(Animator animator) { }
   		 		@Override
   		 		public void onAnimationEnd(Animator animator) { 
   		 			if (!cancelled) 
   		 				onAnimationFinished(); 
   		 		}
		        @Override
		        public void onAnimationCancel(Animator animator) {
		        	cancelled = true;
		        }
		        @Override
		        public void onAnimationRepeat(Animator animator) { }
   		 	});
   		 	animator.start();
    	}
    }
    
 // 取消动画
 	public void cancelAnimation() {
 		if (animator != null && animator.isRunning()) {
 			animator.cancel();
 		}
 	}
    
 // 设置拖动控制因子，1为正常的跟手拖动
 	public void setDragFactor(int factor) {
 		dragFactor = factor;	
 	}
 	
 	// 获取拖动控制因子
 	public int getDragFactor() {
 		return dragFactor;
 	}
 	
 	// 设置动画时长(毫秒)
 	public void setDuration(int duration) {
 		this.duration = duration;
 	}
 	
 	// 获取动画时长(毫秒)
 	public int getDuration() {
 		return duration;
 	}
 	
 	// 设置动画插值器
 	public void setInterpolator(TimeInterpolator interpolator) {
 		this.interpolator = interpolator;
 	}
 	
 	// 获取动画插值器
 	public TimeInterpolator getInterpolator() {
 		return this.interpolator;
 	}
}
