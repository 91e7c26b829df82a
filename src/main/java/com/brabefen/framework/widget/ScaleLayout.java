/*
 * Lets a single child be pinch-zoomed, dragged with one finger while zoomed in, and double-tapped
 * to zoom in or back to its initial size, with animation. The zoom lives in the child's
 * scaleX/scaleY as a multiple of the scale recorded at inflate (getCurrentMultiple), and the
 * position lives in the child's x/y. translateChild clamps that position against edges captured
 * once after the first layout. onTouchEvent applies pinch steps itself and then passes every event
 * to a GestureDetector for double taps and drags. ZoomAnimator runs three parallel animators for
 * scale, x and y, and drags are ignored while they run.
 */
package com.brabefen.framework.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * <p>ScaleLayout继承自{@link RelativeLayout}，实现了对唯一子view的缩放、移动以及双击缩放/恢复功能，并且提供了缩放动画的效果</p>
 * 
 *
 */
public class ScaleLayout extends RelativeLayout{

	/**
	 * The single child being transformed; set in onFinishInflate, or on the first layout if still
	 * null.
	 */
	private View child;

	/**
	 * 缩放的动画类
	 */
	private ZoomAnimator zoomAnimator = new ZoomAnimator();

	/**
	 * 初始时子view的x方向上的缩放量
	 */
	private float initialScaleX;
	/**
	 * 初始时子view的y方向上的缩放量
	 */
	private float initialScaleY;

	/**
	 * 双指缩放时记录上次的距离
	 */
	private float lastSpan;

	/**
	 * Reference positions for translateChild, onDoubleTap and the edge checks.
	 */
	private float edgeLeft;
	private float edgeRight;
	private float edgeTop;
	private float edgeBottom;

	/**
	 * Limits on the multiple relative to the initial scale: pinches clamp into [minMultiple,
	 * maxMultiple], and dbclickMultiple is the target of a double tap made at multiple 1.
	 */
	private  float maxMultiple = 3f;
	private float dbclickMultiple = 2f;
	private  float minMultiple = 0.5f;

	/**
	 * 双指距离的变化量乘以该系数作为子view宽度的变化量
	 */
	private float divisor = 2f;
	/**
	 * 缩放动画播放时间
	 */
	private int animatTime = 200;

	/**
	 * 手势控制类
	 */
	private GestureDetector mGestureDetector;

	public ScaleLayout(Context context) {
		super(context);
		init();
	}

	public ScaleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 做初始化工作，主要是初始化手势控制类GestureDetector以及注册一个全局布局监听器方便获取边界
	 */
	private void init() {
		mGestureDetector = new GestureDetector(getContext(), new GestureListener());
		// The edges are the child's gaps to each side after the first layout. The listener removes
		// itself, so later zooming and moving never change them. If onFinishInflate did not set the
		// child, the first child is taken here.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (child == null) {
					child = getChildAt(0);
					initialScaleX = child.getScaleX();
					initialScaleY = child.getScaleY();
				}
				edgeLeft = child.getLeft();
				edgeRight = getWidth() - child.getRight();
				edgeTop = child.getTop();
				edgeBottom = getHeight() - child.getBottom();
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		// Exactly one child is accepted; none or several throw here.
		if (getChildCount() == 1) {
			child = getChildAt(0);
			initialScaleX = child.getScaleX();
			initialScaleY = child.getScaleY();
		} else {
			throw new RuntimeException("ScaleLayout only has one child");
		}
	}

	/**
	 * 主要处理多点触摸的滑动以及单点的手势(手势已交给GestureDetector类处理)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// A second finger landed: record the starting span, so the first two-finger move measures
		// its change from here. Only pointer indices 0 and 1 are used, so any further fingers are
		// ignored.
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			lastSpan = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() > 1) {
			float x0 = event.getX(0);
			float y0 = event.getY(0);
			float x1 = event.getX(1);
			float y1 = event.getY(1);

			// A move with either finger outside the layout is skipped and lastSpan is kept, so the
			// next accepted move measures against the last applied span.
			if (!isOutOfBounds(x0, y0, x1, y1)) {
				float currentSpan = distance(x0, y0, x1, y1);
				float oldMultiple = getCurrentMultiple();
				// Example: child width 100, initialScaleX 1, multiple 1, span grown by 20 px,
				// divisor 2. newWidth = 100 + 40 = 140, so the multiple becomes 1.4.
				float newWidth = child.getWidth() * initialScaleX * oldMultiple + (currentSpan - lastSpan) * divisor;
				//原始的宽度  乘以缩放量后得到的当前的宽度  在加上双指的距离来除以 前面初始大小来得到当前的缩放量
				float currentMultiple = newWidth / (child.getWidth() * initialScaleX);
				//当前的缩放量小于最小缩放量时将其修改为最小缩放量 同样也修改了最大缩放量
				if (currentMultiple < minMultiple) {
					currentMultiple = minMultiple;
				} else if (currentMultiple > maxMultiple) {
					currentMultiple = maxMultiple;
				}

				child.setScaleX(initialScaleX * currentMultiple);
				child.setScaleY(initialScaleY * currentMultiple);

				// Shifts the child by the offset of the finger midpoint from the layout centre,
				// times the change in multiple. Example: centre x 200, midpoint x 300, multiple 1
				// to 1.4 gives dx = (200-300)*0.4 = -40.
				PointF from = getCenterPointF();
				float dx = (from.x - (x0 + x1) / 2) * (currentMultiple - oldMultiple);
				float dy = (from.y - (y0 + y1) / 2) * (currentMultiple - oldMultiple);
				//在布局中重新布置child的位置
				translateChild(dx, dy, currentMultiple);

				lastSpan = currentSpan;
			}
		}
		// onDown returns true, so the detector claims the gesture and this layout keeps receiving
		// the later events.
		return mGestureDetector.onTouchEvent(event);
	}


	/**
	 * Coordinates are relative to this layout, so any point outside 0..width or 0..height counts
	 * as out of bounds.
	 */
	private boolean isOutOfBounds(float x0, float y0, float x1, float y1) {
		// Check out of bounds
		return x0 < 0 || x0 > getWidth() || x1 < 0 || x1 > getWidth() ||
				y0 < 0 || y0 > getHeight() || y1 < 0 || y1 > getHeight();
	}

	/**
	 * 从{@link #child}中获取当前的缩放量
	 * @return {@link #child}的当前缩放量
	 */
	public float getCurrentMultiple() {
		// 1 means the initial size. scaleY is ignored, which holds because every scale update in
		// this class sets X and Y with the same multiple.
		return child.getScaleX() / initialScaleX;
	}

	private PointF getCenterPointF() {
		PointF pointF = new PointF();
		pointF.x = getWidth() / 2f;
		pointF.y = getHeight() / 2f;
		return pointF;
	}

	/**
	 * 计算两点间的直线距离
	 * @param x0 端点1x坐标
	 * @param y0 端点1y坐标
	 * @param x1 端点2x坐标
	 * @param y1 端点2y坐标
	 * @return 返回x0,y0到x1,y1的距离
	 */
	private float distance(float x0, float y0, float x1, float y1) {
		return (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
	}

	/**
	 * 移动child并将其限制在边界内
	 * @param dx x方向上的移动量
	 * @param dy y方向上的移动量
	 * @param multiple 当前的缩放成倍数
	 */
	private void translateChild(float dx, float dy, float multiple) {
		// Above multiple 1, x may range over edgeLeft plus or minus half the extra width (topEdgeX
		// is the lower bound, bottomEdgeX the upper), and y likewise around edgeTop. Example:
		// width 100, multiple 3, edgeLeft 20 gives deltaX 100 and x in [-80, 120]. At multiple 1
		// or below, the child is pinned to edgeLeft/edgeTop.
		float currentX = child.getX();
		float currentY = child.getY();

		currentX += dx;
		currentY += dy;

		float topEdgeX;
		float bottomEdgeX;
		float leftEdgeY;
		float rightEdgeY;

		//如果multiple不大于1则不进行下列的边界设置
		if (multiple > 1) {
			//图片放大 (z-1)*w/2
			float deltaX = (child.getWidth() * multiple - child.getWidth()) / 2f;
			float deltaY = (child.getHeight() * multiple - child.getHeight()) / 2f;

			topEdgeX = edgeLeft - deltaX;
			bottomEdgeX = edgeLeft + deltaX;
			leftEdgeY = edgeTop - deltaY;
			rightEdgeY = edgeTop + deltaY;
		} else {
			topEdgeX = edgeLeft;
			bottomEdgeX = edgeLeft;
			leftEdgeY = edgeTop;
			rightEdgeY = edgeTop;
		}
		float finalX;
		if (currentX < topEdgeX) {
			finalX = topEdgeX;
		} else if (currentX > bottomEdgeX) {
			finalX = bottomEdgeX;
		} else {
			finalX = currentX;
		}

        /*
       处理Y
         */
		float finalY;
		if (currentY < leftEdgeY) {
			finalY = leftEdgeY;
		} else if (currentY > rightEdgeY) {
			finalY = rightEdgeY;
		} else {
			finalY = currentY;
		}

		child.setX(finalX);
		child.setY(finalY);
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true is needed for the detector to go on to report double taps and
			// scrolls.
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			if (event.getPointerCount() == 1) {
				// Only exactly multiple 1 zooms in; any other multiple, such as after a pinch,
				// animates back to 1 at (edgeLeft, edgeTop).
				if (getCurrentMultiple() == 1) {
					// The tap point is clamped into the child's original area, so a tap in the
					// margin acts like a tap on the nearest edge.
					float x = event.getX();
					int width = getWidth();
					if (x < edgeLeft) {
						x = edgeLeft;
					} else if (x > width - edgeRight) {
						x = width - edgeRight;
					}
					float y = event.getY();
					int height = getHeight();
					if (y < edgeTop) {
						y = edgeTop;
					} else if (y > height - edgeBottom) {
						y = height - edgeBottom;
					}
					PointF pointF = getCenterPointF();
					float dx = x - pointF.x;
					float dy = y - pointF.y;
					// The tap's offset from the layout centre is pushed the other way by
					// (multiple-1). Example: multiple 2, tap 50 px right of centre, edgeLeft 0
					// gives toX = -50.
					float toX = edgeLeft - dx * (dbclickMultiple - 1);
					float toY = edgeTop - dy * (dbclickMultiple - 1);
					zoomAnimator.animateTo(dbclickMultiple, toX, toY);
				} else {
					zoomAnimator.animateTo(1, edgeLeft, edgeTop);
				}
			}
			return false;
		}


		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// GestureDetector reports the distance as previous minus current position, so it is
			// negated to make the child follow the finger. Below multiple 1 the drag is ignored.
			if (e2.getPointerCount() == 1 && !zoomAnimator.isAnimating()) {
				float currentMultiple = getCurrentMultiple();
				if (currentMultiple < 1) {
					return false;
				}
				translateChild(-distanceX, -distanceY, currentMultiple);

			}
			return false;
		}

	}

	/**
	 * Setters are not validated and take effect on the next gesture or animation.
	 */
	public void setMaxMultiple(float maxMultiple) {
		this.maxMultiple = maxMultiple;
	}

	public void setMinMultiple(float minMultiple) {
		this.minMultiple = minMultiple;
	}

	public void setDbclickMultiple(float dbclickMultiple) {
		this.dbclickMultiple = dbclickMultiple;
	}

	public void setDivisor(float divisor) {
		this.divisor = divisor;
	}

	public void setAnimatTime(int animatTime) {
		this.animatTime = animatTime;
	}

	/**
	 * 判断是否滑动到了左边界
	 * @return
	 */
	public boolean isAtLeftEdge(){
		// True only when x equals edgeLeft plus half the extra width exactly, the largest x that
		// translateChild allows. Below multiple 1 it is always false.
		float multiple = getCurrentMultiple();
		if(multiple < 1){
			return false;
		}
		float width = child.getWidth();
		float deltaX = (multiple * width - width) / 2;
		float edgeLeft = this.edgeLeft + deltaX;
		if(child.getX() == edgeLeft){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 判断是否滑动到了右边界
	 * @return
	 */
	public boolean isAtRightEdge(){
		// Same check against the smallest allowed x, edgeLeft minus half the extra width.
		float multiple = getCurrentMultiple();
		if(multiple < 1){
			return false;
		}
		float width = child.getWidth();
		float deltaX = (multiple * width - width) / 2;
		float edgeLeft = this.edgeLeft - deltaX;
		if(child.getX() == edgeLeft){
			return true;
		}else{
			return false;
		}
	}

	private class ZoomAnimator {
		private ValueAnimator scaleAnimator = null;
		private ValueAnimator translateXAnimator = null;
		private ValueAnimator translateYAnimator = null;

		public void animateTo(float multiple, float toX, float toY) {
			// Any earlier run is stopped first, so two sets of animators never write the child's
			// scale or position at once.
			cancelAnimations();

			// Scale, x and y all start from their current values with the same duration and a
			// linear interpolator, so they stay in step. The targets are not clamped by
			// translateChild.
			scaleAnimator = ValueAnimator.ofFloat(getCurrentMultiple(), multiple);
			scaleAnimator.setInterpolator(new LinearInterpolator());
			scaleAnimator.setDuration(animatTime);
			scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Float value = (Float) animation.getAnimatedValue();
					child.setScaleX(initialScaleX * value);
					child.setScaleY(initialScaleY * value);
				}

			});
			scaleAnimator.start();

			translateXAnimator = ValueAnimator.ofFloat(child.getX(), toX);
			translateXAnimator.setInterpolator(new LinearInterpolator());
			translateXAnimator.setDuration(animatTime);
			translateXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Float value = (Float) animation.getAnimatedValue();
					child.setX(value);
				}
			});
			translateXAnimator.start();

			translateYAnimator = ValueAnimator.ofFloat(child.getY(), toY);
			translateYAnimator.setInterpolator(new LinearInterpolator());
			translateYAnimator.setDuration(animatTime);
			translateYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Float value = (Float) animation.getAnimatedValue();
					child.setY(value);
				}
			});
			translateYAnimator.start();
		}


		public void cancelAnimations() {
			if (scaleAnimator != null && scaleAnimator.isRunning())
				scaleAnimator.cancel();

			if (translateXAnimator != null && translateXAnimator.isRunning())
				translateXAnimator.cancel();

			if (translateYAnimator != null && translateYAnimator.isRunning())
				translateYAnimator.cancel();
		}

		/**
		 * True while any one of the three animators runs.
		 */
		public boolean isAnimating() {
			return ((scaleAnimator != null && scaleAnimator.isRunning()) ||
					(translateXAnimator != null && translateXAnimator.isRunning()) ||
					(translateYAnimator != null && translateYAnimator.isRunning()));
		}
	}
}
