/*
 * Rank badge text view. Construction fixes its width at 60 density-scaled units, sets the font
 * size and padding, and builds a background shape rounded on its right side. setNumber then
 * recolors that one shape by rank, picks white text for numbers up to 3 and gray text above, and
 * shows "NO." followed by the number.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.ScreenUtil;

public class NumberView extends TextView {
	
	private GradientDrawable background = null;
	
	public NumberView(Context context) {
		super(context);
		
		initView();
	}

	public NumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}

	public NumberView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView();
	}
	
	private void initView() {
		float density = ScreenUtil.getDensity(getContext());
		int width = (int) (60 * density);
		setWidth(width);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.getDimension(getContext(), R.dimen.font_normal));
		int tb = (int) (2 * density);
		int lr = (int) (12 * density);
		// Right padding is zero, while top and bottom are each 2 density-scaled units, e.g. 4 px
		// each at density 2.
		setPadding(lr, tb, 0, tb);
		
		initBackground();
	}
	
	private void initBackground() {
		float density = ScreenUtil.getDensity(getContext());
		float left = 12 * density;
		float top = 12 * density;
		float right = 12 * density;
		float bottom = 12 * density;
		// These are four x/y radius pairs in top-left, top-right, bottom-right, bottom-left order,
		// so the left corners stay square and the right corners get a 12-unit radius, e.g. 24 px
		// at density 2.
		float[] radiusArray=new float[]{0,0,left,top,right,bottom,0,0};
		background = new GradientDrawable();
		background.setCornerRadii(radiusArray);
	}
	
	public void setNumber(int no) {
		int colorId = getColorForNumber(no);
		int color = ScreenUtil.getColor(getContext(), colorId);
		background.setColor(color);
		setBackgroundDrawable(background);
		
		int textColorId = R.color.gray;
		if (no <= 3) {
			textColorId = R.color.white;
		}
		
		setTextColor(ScreenUtil.getColor(getContext(), textColorId));
		setText("NO." + no);
	}
	
	/**
	 * Only 1 and 2 get their own colors. 3, zero and negative numbers fall to the default branch,
	 * and anything above 3 shares number_4.
	 */
	private int getColorForNumber(int no) {
		if (no > 3) {
			return R.color.number_4;
		}
		
		switch (no) {
		case 1:
			return R.color.number_1;
		case 2:
			return R.color.number_2;
		default:
			return R.color.number_3;
		}
	}
}
