/*
 * A side-menu layout: one main child plus a left panel that it creates itself and inserts beneath
 * the child at index 0. open and close run a 200 ms animation that scales the main child between 1
 * and minScale, shifts it right by its width times the lost scale, and sets the panel's alpha.
 * modeStatus passes through OPENING or CLOSING and takes its end value when the animation ends.
 * During animation, onInterceptTouchEvent takes every touch; while open, a touch right of a
 * computed point starts closing.
 */
package com.brabefen.framework.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * <p>SideLayout是侧边栏布局，只能包含一个child作为主界面布局，侧边栏布局由{@link SideLayout}自行创建。可调用{@link #inflateLeftLayout(int)}传入侧边栏布局xml文档id，来填充侧边栏。也可调用{@link #getLeftLayout()}来获取侧边栏进行自定义的处理</p>
 * 
 *
 */
public class SideLayout extends RelativeLayout{

	/**
	 * Mode and direction constants share values; DIRECTION_LEFT is the only direction acted on.
	 */
	public static final int MODE_CLOSED = 0;
	public static final int DIRECTION_LEFT = 0;

	public static final int MODE_OPENED = 2;
	
	/**
	 * Transient states, although getModeStatus still returns them during animation.
	 */
	private static final int MODE_OPENING = 1;
	private static final int MODE_CLOSING = 3;

	private int modeStatus = MODE_CLOSED;

	/**
	 * Main-layout scale when opened and closed; the alpha calculation divides by their difference.
	 */
	private float minScale = 0.6f;
	private float maxScale = 1.0f;

	private RelativeLayout leftLayout = null;

	private View mainLayout = null;
	

	public SideLayout(Context context) {
		super(context);
		init();
	}

	public SideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		leftLayout = new RelativeLayout(getContext());
		leftLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onFinishInflate() {
		// More than one child throws. Index 0 puts the panel beneath the main layout in drawing
		// order.
		if(getChildCount() > 1){
			throw new RuntimeException("SideLayout只能有一个主布局");
		}
		mainLayout = getChildAt(0);
		addView(leftLayout, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children get no touches while an animation runs.
		if(modeStatus == MODE_OPENING || modeStatus == MODE_CLOSING){
			return true;
		}
		if(modeStatus == MODE_OPENED){
			//如果点击的为主界面则关闭侧边栏
			float mainMinX = mainLayout.getX();
			// Example: main x 240 and scale range 0.4 give mainMaxX = 240 + 96 = 336; an open
			// panel closes on a touch right of that.
			float mainMaxX = mainMinX + (maxScale - minScale) * mainMinX;
			if(ev.getX() > mainMaxX){
				close(SideLayout.DIRECTION_LEFT);
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	public View inflateLeftLayout(int resource){
        // The layout is inflated into the side panel and attached to it.
        return View.inflate(getContext(), resource, leftLayout);
	}
	
	public View getLeftLayout(){
		return leftLayout;
	}
	
	public void open(int direction){
		// Works only from the closed state, so repeated calls during the animation are ignored.
		if(modeStatus == MODE_CLOSED && direction == DIRECTION_LEFT){
			modeStatus = MODE_OPENING;
			animateMode(1, minScale, 1, MODE_OPENED, leftLayout);
		}
	}

	public void close(int direction){
		if(modeStatus == MODE_CLOSED){
			return;
		}
		// Works only from the fully opened state; calls during an animation are ignored.
		if(direction == DIRECTION_LEFT && modeStatus == MODE_OPENED){
			modeStatus = MODE_CLOSING;
			animateMode(minScale, 1, 1, MODE_CLOSED, leftLayout);
		}
	}
	
	public int getModeStatus(){
		return modeStatus;
	}

	/**
	 * Example per frame: width 1000 and value 0.8 give deltaScale 0.2, x 200 and alpha 0.5. At
	 * minScale 0.6, x is 400 and alpha is 1. modeStatus changes only in onAnimationEnd.
	 */
	private void animateMode(final float from, final float to, final int offset, final int endStatus, final View sideLayout){
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
		valueAnimator.setDuration(200);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float)animation.getAnimatedValue();
				mainLayout.setScaleX(value);
				mainLayout.setScaleY(value);
				//边界值
				int width = mainLayout.getWidth();
				float deltaScale = maxScale - value;
				float translationX = width * deltaScale * offset;
				//动画中主布局的当前坐标
				mainLayout.setX(translationX);
				

				float alpha = deltaScale / (maxScale - minScale);

				sideLayout.setAlpha(alpha);

			}
		});

		valueAnimator.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				modeStatus = endStatus;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		valueAnimator.start();
	}
}
