/*
 * Draws the image view's bitmap clipped to a rounded rectangle when a corner radius is set, and
 * otherwise uses normal ImageView drawing. onDraw takes the bitmap out of a BitmapDrawable, and
 * updateBitmap records whether it equals the bitmap drawn last time. drawRounded then builds a new
 * BitmapShader only for a new bitmap, or rebuilds just its matrix when the size or padding
 * changed. updateMatrix caches size and padding, computes scale and offset, and sets the rect that
 * drawRoundRect fills.
 */
package com.brabefen.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brabefen.framework.util.ScreenUtil;

public class RadiusImageView extends ImageView {

	/**
	 * Corner radii in pixels; while both are zero, onDraw hands off to ImageView.
	 */
	private float radiusX = 0;
	private float radiusY = 0;
	private float density;

	private Paint paint;
	private BitmapShader shader;
	private Matrix matrix;
	private RectF rect;

	// Cached values for onDraw()
	private int cachedWidth;
	private int cachedHeight;
	private int cachedPaddingLeft;
	private int cachedPaddingRight;
	private int cachedPaddingTop;
	private int cachedPaddingBottom;
	/**
	 * Last bitmap drawn through the shader. Every fallback path in onDraw sets it to null, so the
	 * next rounded draw builds a fresh shader.
	 */
	private Bitmap bitmap = null;
	/**
	 * True when the current bitmap equals the previous one, so drawRounded can reuse the existing
	 * shader.
	 */
	private boolean sameBitmap = false;
	private boolean matrixInitialized = false;

	public RadiusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RadiusImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		density = ScreenUtil.getDensity(getContext());
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		matrix = new Matrix();
		rect = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (radiusX == 0 && radiusY == 0) {
			super.onDraw(canvas);
			bitmap = null;
			return;
		}

		Drawable drawable = getDrawable();
		if (drawable == null) {
			super.onDraw(canvas);
			bitmap = null;
			return;
		}

		Bitmap bitmap;
		// Only a BitmapDrawable yields a bitmap for the shader; any other drawable type goes
		// through ImageView's own drawing.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = null;
		}

		if (bitmap == null) {
			super.onDraw(canvas);
			this.bitmap = null;
			return;
		}

		updateBitmap(bitmap);
		drawRounded(canvas);
	}

	private boolean sizeChanged() {
		// Compares against the values written by updateMatrix, so the matrix is rebuilt only after
		// a layout or padding change.
		return cachedWidth != getWidth() || cachedHeight != getHeight()
				|| cachedPaddingLeft != getPaddingLeft()
				|| cachedPaddingRight != getPaddingRight()
				|| cachedPaddingTop != getPaddingTop()
				|| cachedPaddingBottom != getPaddingBottom();
	}

	private void updateBitmap(Bitmap bitmap) {
		if (this.bitmap == null) {
			sameBitmap = false;
		} else if (this.bitmap.equals(bitmap)) {
			sameBitmap = true;
		} else {
			sameBitmap = false;
		}

		this.bitmap = bitmap;
	}

	private void drawRounded(Canvas canvas) {
		// A new bitmap needs a new shader. The same bitmap needs only a new matrix when the size
		// changed. Otherwise the cached shader and rect are drawn as they are.
		if (!sameBitmap) { // New bitmap
			updateMatrix();
			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(matrix);
			paint.setShader(shader);
		} else if (sizeChanged()) {
			updateMatrix();
			shader.setLocalMatrix(matrix);
		}

		canvas.drawRoundRect(rect, radiusX, radiusY, paint);
	}

	private void updateMatrix() {
		cachedWidth = getWidth();
		cachedHeight = getHeight();
		cachedPaddingLeft = getPaddingLeft();
		cachedPaddingRight = getPaddingRight();
		cachedPaddingTop = getPaddingTop();
		cachedPaddingBottom = getPaddingBottom();

		float dx;
		float dy;
		float scaleX;
		float scaleY;

		// Example, FIT_CENTER: view 200x100 with no padding, bitmap 400x400. scaleWidth 0.5 and
		// scaleHeight 0.25 give scale 0.25, so the image is 100x100. dx = (200-100)/2 = 50 and dy
		// = 0, giving rect (50,0,150,100).
		float canvasWidth = cachedWidth - cachedPaddingLeft - cachedPaddingRight;
		float canvasHeight = cachedHeight - cachedPaddingTop
				- cachedPaddingBottom;
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		float scaleWidth = canvasWidth / (float) bitmapWidth;
		float scaleHeight = canvasHeight / (float) bitmapHeight;

		if (getScaleType() == ScaleType.FIT_CENTER) {
			if (scaleWidth <= scaleHeight) {
				scaleX = scaleWidth;
			} else {
				scaleX = scaleHeight;
			}
			scaleY = scaleX;
			canvasWidth = bitmapWidth * scaleX;
			canvasHeight = bitmapHeight * scaleX;
			dx = (cachedWidth - canvasWidth) / 2f;
			dy = (cachedHeight - canvasHeight) / 2f;
		} else {
			// Stretch the bitmap over the padded area
			scaleX = scaleWidth;
			scaleY = scaleHeight;
			// The stretched bitmap starts at the padded corner and fills the padded area exactly.
			dx = cachedPaddingLeft;
			dy = cachedPaddingTop;
		}

		// postScale and postTranslate add to whatever the matrix already holds, so a reused matrix
		// must be reset first.
		if (matrixInitialized) {
			matrix.reset();
		} else {
			matrixInitialized = true;
		}

		matrix.postScale(scaleX, scaleY);
		matrix.postTranslate(dx, dy);

		// The rect matches the area the bitmap covers, so the corners fall on the image edges and
		// the CLAMP edge pixels never show.
		rect.left = dx;
		rect.top = dy;
		rect.right = dx + canvasWidth;
		rect.bottom = dy + canvasHeight;
	}

	/**
	 * Values are multiplied by the density from ScreenUtil. The view is not redrawn here; the new
	 * radius shows on the next draw.
	 */
	public void setRadius(float x, float y) {
		this.radiusX = density * x;
		this.radiusY = density * y;
	}

	public Paint getPaint() {
		return paint;
	}
}
