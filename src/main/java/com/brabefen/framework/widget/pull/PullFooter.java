/*
 * Drives a pull-to-load indicator on the bottom edge of a GeniusPullLayout: a full-width bar
 * holding one icon, which rests just below the parent and slides up as the user drags. setOffset
 * follows the finger, moving the bar, shifting the content view registered through setContent by
 * the same distance, and turning the icon. load then either snaps the bar fully into view, spins
 * the icon and fires the trigger, or slides the bar back out of sight. finish stops the spinner
 * created by a triggered load and hides the bar, so that load must have run first.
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

public class PullFooter implements GeniusPullLayout.PullModel {

	private View container;
	private ImageView iconView;
	/**
	 * Content view shifted along with the bar; stays null until setContent gets a non-null view.
	 */
	private View targetOffset = null;

	/**
	 * Content Y captured in setContent; every later content position is this base minus the bar's
	 * distance above its rest position.
	 */
	private float targetStartY = 0;

	/**
	 * Fraction of each drag offset applied to the bar, so the bar moves half as far as the finger.
	 */
	private float pullRatio = 0.5f;
	/**
	 * Degrees of icon rotation added per unit of drag offset.
	 */
	private float rotationRatio = 1f;

	private int rotateDuration = 800;
	private int moveDuration = 300;

	private ValueAnimator moveAnimator = null;
	private ValueAnimator rotateAnimator = null;

	/**
	 * Bar height and icon edge in pixels, from the dp size times the screen density.
	 */
	private int size;

	public PullFooter(Context ctx, int sizeInDP) {
		final float scale = ScreenUtil.getDensity(ctx);
		size = (int) (sizeInDP * scale);
		
		LinearLayout ll = new LinearLayout(ctx);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, size);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ll.setLayoutParams(params);

		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		// The view's top is still 0 here, so this is a translation of one bar height; once laid
		// out against the parent's bottom, the bar sits just out of sight below it.
		ll.setY(size);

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
		return GeniusPullLayout.SIDE_BOTTOM;
	}

	@Override
	public int getRestPosition() {
		// Y at which the bar is fully hidden below the parent; the container must already be
		// attached to a View parent.
		return ((View) container.getParent()).getHeight();
	}

	@Override
	public int getTriggerPosition() {
		// Y at which the whole bar is visible, e.g. a 1000 px parent and a 100 px bar give 900.
		return ((View) container.getParent()).getHeight() - size;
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
		// A new drag takes over from any running slide or spin, so both animators are stopped
		// first.
		if (moveAnimator != null && moveAnimator.isRunning()) {
			moveAnimator.cancel();
		}

		if (rotateAnimator != null && rotateAnimator.isRunning()) {
			rotateAnimator.cancel();
		}

		// The cast truncates toward zero, so a drag of plus or minus 1 moves nothing. Example:
		// parent 1000, bar at rest at 1000, offset -60 gives -30 + 1000 = 970.
		int finalPos = (int) (offset * pullRatio) + getCurrentPosition();

		int restPos = getRestPosition();
		// The bar may rise but never drop below its hidden rest position.
		if (finalPos > restPos) {
			finalPos = restPos;
		}

		container.setY(finalPos);
		if (targetOffset != null) {
			// Content moves by the bar's distance from rest, e.g. 970 - 1000 shifts it 30 px up.
			targetOffset.setY(targetStartY + finalPos - restPos);
		}

		float rotation = offset * rotationRatio;
		// Rotation accumulates across calls, so the icon angle follows the total drag.
		iconView.setRotation(iconView.getRotation() + rotation);
	}

	@Override
	public void load(final GeniusPullLayout.PullLoadTrigger trigger, int triggerPos) {
		// 2: pulled far enough to start loading
		if (triggerPos == 2) {

			final View parent = (View) container.getParent();

			// Slides the bar from wherever the drag left it up to fully visible.
			moveAnimator = ValueAnimator.ofFloat(container.getY(),
					parent.getHeight() - size);

			moveAnimator.setDuration(moveDuration);
			moveAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							Float v = (Float) animation.getAnimatedValue();
							container.setY(v);
							if (targetOffset != null) {
								targetOffset.setY(targetStartY + v
										- parent.getHeight());
							}
						}
					});

			// cancelled records whether setOffset interrupted the slide; Android still calls
			// onAnimationEnd after a cancel, so the spinner starts either way but the trigger
			// fires only when the slide completed.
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
					// One full turn from the current angle, repeated forever with a linear
					// interpolator so the speed stays even, until setOffset or finish cancels it.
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
			// Any other triggerPos slides the bar back to its hidden position without loading.
			final View parent = (View) container.getParent();
			moveAnimator = ValueAnimator.ofFloat(container.getY(),
					parent.getHeight());
			moveAnimator.setDuration(moveDuration);
			moveAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							Float v = (Float) animation.getAnimatedValue();
							container.setY(v);
							if (targetOffset != null) {
								targetOffset.setY(targetStartY + v
										- parent.getHeight());
							}
						}
					});
			moveAnimator.start();
		}
	}

	@Override
	public void finish(boolean isSuccess) {

		// rotateAnimator exists only once a triggered load's slide has ended, which is the order
		// this call relies on.
		rotateAnimator.cancel();

		final View parent = (View) container.getParent();
		// Same slide back to the hidden rest position as in load, carrying the content back to its
		// start Y.
		moveAnimator = ValueAnimator.ofFloat(container.getY(),
				parent.getHeight());
		moveAnimator.setDuration(moveDuration);
		moveAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Float v = (Float) animation.getAnimatedValue();
						container.setY(v);
						if (targetOffset != null) {
							targetOffset.setY(targetStartY + v
									- parent.getHeight());
						}
					}
				});
		moveAnimator.start();

	}

	public void setIconResource(int resId) {
		iconView.setImageResource(resId);
	}

}
