/*
 * Adds settings for how far the arrow turns while dragging and for the spin played during loading;
 * the pull views read them on every drag step and whenever a spin starts.
 */
package com.brabefen.tinyframework.widget.pull;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;

abstract public class SpinPullAnimator extends PullAnimator {
	/**
	 * Each drag offset is divided by this factor before it is added to the rotation, so 2 turns
	 * the arrow half as far for the same offset.
	 */
	private int rotationFactor = 1;
	private int spinDuration = 800;
	private TimeInterpolator spinInterpolator = new LinearInterpolator();
	
	// 设置旋转控制因子，1为正常的跟手旋转
	public void setRotationFactor(int factor) {
		rotationFactor = factor;
	}
	
	// 获取旋转控制因子
	public int getRotationFactor() {
		return rotationFactor;
	}
	
	// 设置旋转时长(毫秒)
	public void setSpinDuration(int duration) {
		spinDuration = duration;
	}
	
	// 获取旋转时长(毫秒)
	public int getSpinDuration() {
		return spinDuration;
	}
	
	// 设置旋转插值器
	public void setSpinInterpolator(TimeInterpolator interpolator) {
		spinInterpolator = interpolator;
	}
	
	// 获取旋转插值器
	public TimeInterpolator getSpinInterpolator() {
		return this.spinInterpolator;
	}    
}
