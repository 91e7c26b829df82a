/*
 * A spinner view that draws a 270-degree arc whose start angle comes from the uptime clock, so one
 * full turn takes a second. It keeps redrawing itself on each animation frame while it is shown.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.brabefen.ahstudio.R;

/**
 * <p>
 * 等待转圈视图：an arc that turns once a second while the view is shown.
 */
public class ProgressWheel extends View {

	private static final int TURN_MILLIS = 1000;
	private static final int ARC_DEGREES = 270;

	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bounds = new RectF();

	public ProgressWheel(Context context) {
		super(context);
		init();
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		barPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		barPaint.setColor(getResources().getColor(R.color.tool_bar));
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting by half the stroke width keeps the thick stroke inside the padded area instead
		// of clipping it at the edges.
		float inset = barPaint.getStrokeWidth() / 2;
		bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		// The angle comes from the clock alone, so dropped frames don't slow the turn: at uptime
		// 12250 ms, 250 * 360 / 1000 = 90 degrees.
		float start = (SystemClock.uptimeMillis() % TURN_MILLIS) * 360f / TURN_MILLIS;
		canvas.drawArc(bounds, start, ARC_DEGREES, false, barPaint);
		if (isShown()) {
			postInvalidateOnAnimation();
		}
	}
}
