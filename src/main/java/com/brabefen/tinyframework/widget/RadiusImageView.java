/*
 * Draws the ImageView's bitmap clipped to a rounded rectangle by filling a round rect with a
 * BitmapShader whose local matrix scales and places the bitmap, and can draw a badge bitmap on
 * top. onDraw takes the rounded path only when a radius is non-zero and the drawable is a
 * BitmapDrawable holding a bitmap. On that path, updateBitmap records whether the bitmap changed
 * and drawRounded then rebuilds either the shader or only the matrix. The cached bitmap, last size
 * and padding, matrix and rect are shared between these steps, so the shader is not rebuilt on
 * every frame.
 */
package com.brabefen.tinyframework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.brabefen.tinyframework.R;

/**
 * ImageView drawing its bitmap with rounded corners
 * */
public class RadiusImageView extends ImageView {
	
	//Attributes
	private float radiusX;
	private float radiusY;
	/**
	 * Shared by the round-rect fill and the badge; initPaint creates it along with matrix and
	 * rect, so every constructor calls it before the first onDraw.
	 */
	private Paint paint;
	//Common
	private Bitmap	cachedBitmap;
	private BitmapShader shader;
	private Matrix	matrix;
	private RectF	rect;
	private boolean	bitmapUnchanged;
	private boolean matrixReady;
	/**
	 * Size and padding at the last matrix build; sizeChanged compares them with the current
	 * values.
	 */
	private int lastWidth, lastHeight;
	private int lastPaddingLeft, lastPaddingRight;
	private int lastPaddingTop, lastPaddingBottom;
	
	public boolean badgeVisible;
	//1: badge at 4/5 of the view, otherwise at 3/5
	private int badgePosition;
	
	public RadiusImageView(Context context) {
		super(context);
		radiusX = 0;
		radiusY = 0;
		paint = null;
		cachedBitmap = null;
		shader = null;
		matrix = null;
		rect  = null;
		bitmapUnchanged = false;
		matrixReady = false;
		lastWidth = 0;
		lastHeight = 0;
		lastPaddingLeft = 0;
		lastPaddingRight = 0;
		lastPaddingTop = 0;
		lastPaddingBottom = 0;
		badgeVisible = false;
		badgePosition = 1;
		initPaint();
	}
	
	public RadiusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radiusX = 0;
		radiusY = 0;
		paint = null;
		cachedBitmap = null;
		shader = null;
		matrix = null;
		rect  = null;
		bitmapUnchanged = false;
		matrixReady = false;
		lastWidth = 0;
		lastHeight = 0;
		lastPaddingLeft = 0;
		lastPaddingRight = 0;
		lastPaddingTop = 0;
		lastPaddingBottom = 0;
		badgeVisible = false;
		badgePosition = 1;
		initPaint();
	}

	public RadiusImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		radiusX = 0;
		radiusY = 0;
		paint = null;
		cachedBitmap = null;
		shader = null;
		matrix = null;
		rect  = null;
		bitmapUnchanged = false;
		matrixReady = false;
		lastWidth = 0;
		lastHeight = 0;
		lastPaddingLeft = 0;
		lastPaddingRight = 0;
		lastPaddingTop = 0;
		lastPaddingBottom = 0;
		badgeVisible = false;
		badgePosition = 1;
		initPaint();
	}
	
	public void setBadge(boolean visible, int position) {
		badgeVisible = visible;
		badgePosition = position;
		postInvalidate();
	}
	
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);

		matrix = new Matrix();
		rect = new RectF();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// With both radii zero, or with no bitmap to shade, the view falls back to ImageView
		// drawing.
		if (radiusX != 0 || radiusY != 0) {
			Drawable drawable = getDrawable();
			if (drawable == null) {
				super.onDraw(canvas);
				cachedBitmap = null;
			} else {
				//Bitmap(BitmapDrawable)
				Bitmap bitmap = null;
				if (drawable instanceof BitmapDrawable) {
					bitmap = ((BitmapDrawable)drawable).getBitmap();
				}
				
				if (bitmap == null) {
					super.onDraw(canvas);
					cachedBitmap = null;
				} else {
					updateBitmap(bitmap);
					drawRounded(canvas);
					if (badgeVisible) {
						Bitmap badge = BitmapFactory.decodeResource(getResources(), R.drawable.vip);
						if (badgePosition == 1) {
							// The badge's top-left corner sits at 4/5 of the view size in integer
							// arithmetic, e.g. (80, 48) in a 100x60 view; any other position uses
							// 3/5, giving (60, 36).
							canvas.drawBitmap(badge, getWidth() * 4 / 5, getHeight() * 4 / 5, paint);
						} else {
							canvas.drawBitmap(badge, getWidth() * 3 / 5, getHeight() * 3 / 5, paint);
						}
					}
				}
			}
		} else {
			super.onDraw(canvas);
			cachedBitmap = null;
		}
		
	}
	
	private boolean sizeChanged() {
		return lastWidth != getWidth() || lastHeight != getHeight() ||
				lastPaddingLeft != getPaddingLeft() ||
				lastPaddingRight != getPaddingRight() ||
				lastPaddingTop != getPaddingTop() ||
				lastPaddingBottom != getPaddingBottom();
	}
	
	private void updateBitmap(Bitmap bitmap) {
		if (cachedBitmap == null) {
			bitmapUnchanged = false;
			cachedBitmap = bitmap;
		} else if (!cachedBitmap.equals(bitmap)) {
			bitmapUnchanged = false;
			cachedBitmap = bitmap;
		} else {
			bitmapUnchanged = true;
		}
	}
	
	private void drawRounded(Canvas canvas) {
		// A new bitmap needs a new shader; the same bitmap only needs a new matrix when the view
		// size or padding changed since the last build.
		if (!bitmapUnchanged) {
			updateMatrix();
			shader = new BitmapShader(cachedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(matrix);
			paint.setShader(shader);
		} else {
			if (sizeChanged()) {
				updateMatrix();
				shader.setLocalMatrix(matrix);
			}
		}
		
		canvas.drawRoundRect(rect, radiusX, radiusY, paint);
	}
	
	private void updateMatrix() {
		float x = 0;	//x-translation
		float y = 0;	//y-translation
		float dx = 0;	//x-destination
		float dy = 0;	//y-destination
		float w = 0;	//width
		float h = 0;	//height
		float sx = 0;	//x-scaling
		float sy = 0;	//y-scaling
		
		//1. update attributes' last value
		lastWidth = getWidth();
		lastHeight = getHeight();
		lastPaddingLeft = getPaddingLeft();
		lastPaddingRight = getPaddingRight();
		lastPaddingTop = getPaddingTop();
		lastPaddingBottom = getPaddingBottom();
		//2. basic metrics
		w =  cachedBitmap.getWidth();
		h = cachedBitmap.getHeight();
		// Per-axis scale maps the bitmap onto the padded content area, e.g. a 200x100 view without
		// padding and a 100x100 bitmap give sx 2 and sy 1.
		sx = (float)(lastWidth - lastPaddingLeft - lastPaddingRight) / w;
		sy = (float)(lastHeight - lastPaddingTop - lastPaddingBottom) / h;
		//3. rect with padding, positioning component
		if (getScaleType() == ScaleType.FIT_CENTER) {
			//make dimension accord with 'FIT_CENTER'
			if (sx <= sy) {
				sy = sx;	//scaling
			} else {
				sx = sy;
			}
			float metricx = w * sy;	//width
			float metricy = h * sx;	//height
			x = (float)(lastWidth - metricx) / 2;
			y = (float)(lastHeight - metricy) / 2;
			dx = x + metricx;	//x-right
			dy = y + metricy;	//y-bottom
			rect.left = x;
			rect.top = y;
			rect.right = dx;
			rect.bottom = dy;
		} else {
			//any other scale type: fill the padded area
			x = lastPaddingLeft;
			y = lastPaddingTop;
			dx = lastWidth - lastPaddingRight;
			dy = lastHeight - lastPaddingBottom;
			rect.left = x;
			rect.top = y;
			rect.right = dx;
			rect.bottom = dy;
		}
		//4. matrix prepare
		if (matrixReady) {
			matrix.reset();
		} else {
			matrixReady = true;
		}
		// Scaling comes before translation, so bitmap pixel (u, v) lands at (u * sx + x, v * sy +
		// y).
		matrix.postScale(sx, sy);
		matrix.postTranslate(x, y);
	}
	
	/**
	 * @param rx x-axis radius
	 * @param ry y-axis radius
	 * */
	public void setRadius(float rx, float ry) {
		// Read on the next onDraw; with both radii zero the view draws as a plain ImageView.
		radiusX = rx;
		radiusY = ry;
	}
	
	public Paint getPaint() {
		return paint;
	}
	
}
