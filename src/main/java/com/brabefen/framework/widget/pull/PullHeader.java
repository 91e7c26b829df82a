/*
 * Drives the top-edge counterpart of the pull indicator for a GeniusPullLayout: a full-width bar
 * with one icon rests one bar height above the parent's top and is pulled down into view.
 * setOffset moves the bar by half the drag, pushes the content view given to setContent down by
 * the same distance, and turns the icon. load either snaps the bar to Y 0, starts an endless spin
 * and fires the trigger, or slides the bar back up out of sight. finish stops that spin and hides
 * the bar, so it expects a triggered load to have run first.
 */
package com.brabefen.framework.widget.pull;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.framework.widget.GeniusPullLayout;

public class PullHeader implements GeniusPullLayout.PullModel {

	private View container;
	private ImageView iconView;
	private View targetOffset = null;
	
	/**
	 * Content Y at setContent time; the content sits at this base while the bar is at rest, since
	 * rest Y is -size.
	 */
	private float targetStartY = 0;

	/**
	 * Half of each drag offset reaches the bar.
	 */
	private float pullRatio = 0.5f;
	private float rotationRatio = 1f;

	private int rotateDuration = 800;
	private int moveDuration = 300;

	private ValueAnimator moveAnimator = null;
	private ValueAnimator rotateAnimator = null;

	/**
	 * Bar height in pixels: the dp size times the screen density.
	 */
	private int size;

	public PullHeader(Context ctx, int sizeInDP) {
		final float scale = ScreenUtil.getDensity(ctx);
		size = (int) (sizeInDP * scale);
		
		LinearLayout ll = new LinearLayout(ctx);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, size);
		ll.setLayoutParams(params);

		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		// With the view's top still 0, this hides the bar exactly one bar height above the
		// parent's top edge.
		ll.setY(-size);

		ImageView iv = new ImageView(ctx);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				size, size);
		iv.setLayoutParams(iconParams);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		ll.addView(iv);

		this.iconView = iv;
		this.container = ll;
	}

	@Override
	public View getView() {
		return container;
	}

	@Override
	public int getSide() {
		return GeniusPullLayout.SIDE_TOP;
	}

	@Override
	public int getRestPosition() {
		// Hidden position: the bar's bottom edge lines up with the parent's top.
		return -size;
	}

	@Override
	public int getTriggerPosition() {
		// Fully visible position, with the bar's top at the parent's top.
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return (int) container.getY();
	}

	@Override
	public void setContent(View v) {
		if (v != null) {
			targetOffset = v;
			targetStartY = targetOffset.getY();
		}
	}

	@Override
	public void setOffset(int offset) {
		// Stop any slide or spin so the drag controls the bar directly.
		if (moveAnimator != null && moveAnimator.isRunning()) {
			moveAnimator.cancel();
		}

		if (rotateAnimator != null && rotateAnimator.isRunning()) {
			rotateAnimator.cancel();
		}

		// Example: size 100, bar at rest at -100, offset 80 gives 40 - 100 = -60.
		int finalPos = (int) (offset * pullRatio) + getCurrentPosition();

		// The bar may come down but never rise above its hidden position.
		if (finalPos < getRestPosition()) {
			finalPos = getRestPosition();
		}

		container.setY(finalPos);
		if (targetOffset != null) {
			// Adding size makes the content shift equal the bar's distance below rest: at -60 the
			// content moves 40 px down, and at the trigger position 0 it moves a full bar height.
			targetOffset.setY(targetStartY+size+ finalPos);
		}

		float rotation = offset * rotationRatio;
		// The angle keeps accumulating, so the icon turns with the total drag.
		iconView.setRotation(iconView.getRotation() + rotation);
	}

	@Override
	public void load(final GeniusPullLayout.PullLoadTrigger trigger, int triggerPos) {
		// 2: pulled far enough to start loading
		if (triggerPos == 2) {
			// Settle the bar fully into view before loading starts.
			moveAnimator = ValueAnimator.ofFloat(container.getY(),
					getTriggerPosition());

			moveAnimator.setDuration(moveDuration);
			moveAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							Float v = (Float) animation.getAnimatedValue();
							container.setY(v);
							if (targetOffset != null) {
								targetOffset.setY(targetStartY+size + v);
							}
						}
					});

			// cancelled marks a slide interrupted by setOffset; onAnimationEnd still runs after a
			// cancel, so the spin starts but trigger.fire is skipped.
			moveAnimator.addListener(new ValueAnimator.AnimatorListener() {

				private boolean cancelled = false;

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Endless linear 360-degree turns from the current angle, one per
					// rotateDuration ms, until cancelled.
					rotateAnimator = ValueAnimator.ofFloat(
							iconView.getRotation(), iconView.getRotation()
									+ 360);
					rotateAnimator.setInterpolator(new LinearInterpolator());
					rotateAnimator.setDuration(rotateDuration);
					rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
					rotateAnimator
							.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

								@Override
								public void onAnimationUpdate(
										ValueAnimator animation) {
									Float v = (Float) animation
											.getAnimatedValue();
									iconView.setRotation(v);
								}
							});

					rotateAnimator.start();

					if (!cancelled) {
						trigger.fire();
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					cancelled = true;
				}
			});
			moveAnimator.start();
		} else {
			// Not pulled far enough: slide back to the hidden rest position, returning the content
			// to its start Y.
			moveAnimator = ValueAnimator.ofFloat(container.getY(), -size);
			moveAnimator.setDuration(moveDuration);
			moveAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							Float v = (Float) animation.getAnimatedValue();
							container.setY(v);
							if (targetOffset != null) {
								targetOffset.setY(targetStartY+size + v);
							}
						}
					});
			moveAnimator.start();
		}
	}

	@Override
	public void finish(boolean isSuccess) {

		// rotateAnimator is only created when a triggered load's slide ends, so this relies on
		// that order.
		rotateAnimator.cancel();

		// Slide out of sight and move the content back in step.
		moveAnimator = ValueAnimator.ofFloat(container.getY(), -size);
		moveAnimator.setDuration(moveDuration);
		moveAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Float v = (Float) animation.getAnimatedValue();
						container.setY(v);
						if (targetOffset != null) {
							targetOffset.setY(targetStartY+size + v);
						}
					}
				});
		moveAnimator.start();

	}

	public void setIconResource(int resId) {
		iconView.setImageResource(resId);
	}

}
