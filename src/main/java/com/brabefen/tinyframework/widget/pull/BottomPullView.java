/*
 * Builds a footer-style view and moves it through a pull gesture, using the container's bottom
 * padding to hide or reveal a rotatable arrow. onPullProgress sets that padding directly.
 * onRelease and registerTrigger animate it through the inherited animateTo, and onOffsetChanged
 * writes each animated value back. getState reads its answer from the padding alone, and when an
 * uncancelled animation ends at padding 0 or above, onAnimationFinished calls the stored trigger
 * and starts the spin. getView must run before any other method, because they use container and
 * rotator without a null check.
 */
package com.brabefen.tinyframework.widget.pull;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brabefen.tinyframework.widget.PullListView;
import com.brabefen.tinyframework.widget.RotationLayout;

public class BottomPullView extends SpinPullAnimator {
	private Context 		context 		= null;
	private RelativeLayout 	container 		= null;
	private RotationLayout 	rotator 		= null;
	private ImageView 		arrow 			= null;
	private int 			arrowWidth 		= 0;
	private int 			arrowHeight 	= 0;
	private int 			arrowResource 	= 0;
	
	private PullListView.PullTrigger listener 		= null;
	
	public BottomPullView(Context context) {
		this.context = context;
	}
	
	@Override
	public View getView() {
		// The view is built only once and later calls return the same container, so setArrowSize
		// and setArrowResource only take effect if called before the first call.
		if (container == null) {
			container = new RelativeLayout(context);
			AbsListView.LayoutParams lpContianer = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, 
					AbsListView.LayoutParams.WRAP_CONTENT);
			container.setLayoutParams(lpContianer);
			
			rotator = new RotationLayout(context);
    		RelativeLayout.LayoutParams lpRotator = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.WRAP_CONTENT,
    				RelativeLayout.LayoutParams.WRAP_CONTENT);
    		lpRotator.addRule(RelativeLayout.CENTER_HORIZONTAL);
    		rotator.setLayoutParams(lpRotator);
    		container.addView(rotator);
    		
    		arrow = new ImageView(context);
    		RelativeLayout.LayoutParams lpArrow = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
    		arrow.setLayoutParams(lpArrow);
    		arrow.setScaleType(ImageView.ScaleType.FIT_XY);
    		arrow.setImageResource(arrowResource);
    		rotator.addView(arrow);
    		
    		// A negative bottom padding equal to the arrow height pushes the arrow out of sight,
    		// and getState reads exactly that value as hidden.
    		container.setPadding(0, 0, 0, -arrowHeight);
		}
		return container;
	}
	
	// 0: 隐藏, 1: 拖动中, 2: 刷新中
	@Override
	public int getState() {
		int offset = container.getPaddingBottom();
		// With an arrow height of 60, padding -60 gives 0, -20 gives 1, and 0 or 15 gives 2; with
		// a height of 0, padding 0 matches this first branch and reads as hidden.
		if (offset == -arrowHeight) {
			return 0;
		} else if (offset < 0) { 
			return 1;
		} else {
			return 2;
		}
	}
	
	@Override
	public void onPullProgress(int offset) {
		// Cancelling first stops a settle animation from overwriting the padding set below, and a
		// cancelled animation never reaches onAnimationFinished.
		cancelAnimation();
		rotator.stopRotation();		
		
		// 按拖动因子缩减位移，最小为完全隐藏
		int paddingBottom = container.getPaddingBottom() - (offset / getDragFactor());
		if (paddingBottom < -arrowHeight) {
			paddingBottom = -arrowHeight;
		}
		container.setPadding(0, 0, 0, paddingBottom);
		
		rotator.setRotation(rotator.getRotation() + (float)offset / getRotationFactor());
	}
	
	@Override
	public void onRelease(PullListView.PullTrigger listener) {
		this.listener = listener;
		// A partial reveal falls back to hidden; any other state settles at padding 0, and ending
		// there fires the trigger through onAnimationFinished.
		if (getState() == 1) {
			animateTo(container.getPaddingBottom(), 
					-arrowHeight);
		} else {
			animateTo(container.getPaddingBottom(), 
					0);
		}
	}
	
	@Override
	public void onFinish(boolean success) {
		// animateTo ignores this call if a settle animation is still running; once the hide
		// finishes, the state is 0, so no second load is triggered.
		animateTo(container.getPaddingBottom(), 
				-arrowHeight);
		rotator.stopRotation();
	}
	
	@Override
	public void registerTrigger(PullListView.PullTrigger listener) {
		// Starts a load from code, only from the hidden state, by animating to padding 0 so that
		// onAnimationFinished fires the trigger.
		if (getState() == 0) {
			this.listener = listener;
			animateTo(container.getPaddingBottom(), 
					0);
		}
	}

	@Override
	protected void onOffsetChanged(int offset) {
		container.setPadding(0, 0, 0, offset);
	}

	@Override
	protected void onAnimationFinished() {
		// The listener must already have been stored by onRelease or registerTrigger before an
		// animation can end here.
		if (getState() == 2) {
			listener.triggerLoad();
			// 执行动画
			rotator.startRotation(getSpinInterpolator(), getSpinDuration());
		}
	}
	
	// 设置箭头大小
	public void setArrowSize(int width, int height) {
		arrowWidth = width;
		arrowHeight = height;
	}
	
	// 设置箭头资源
	public void setArrowResource(int arrow) {
		arrowResource = arrow;
	}
	
	// 获取箭头
	public View getArrow() {
		return arrow;
	}
}
