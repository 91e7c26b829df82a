/*
 * Shows a level badge: a 16 dp icon and a white number on a rounded background coloured by level.
 * setLevel chooses the icon and the colour from the same eighteen bands and recolours the one
 * GradientDrawable the view owns.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.ScreenUtil;

/**
 * <p>
 * 等级显示视图
 */
public class LevelView extends LinearLayout {

	private ImageView icon = null;
	private TextView levelText = null;
	/**
	 * Reused by every setLevel call; only its colour changes.
	 */
	private GradientDrawable background = null;

	public LevelView(Context context) {
		super(context);
		init();
	}

	public LevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LevelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float density = ScreenUtil.getDensity(getContext());
		setPadding((int) (2 * density), 0, (int) (2 * density), 0);
		initBackground();
		initIcon();
		initLevelText();
	}

	private void initBackground() {
		float density = ScreenUtil.getDensity(getContext());
		background = new GradientDrawable();
		// The colour stays unset until setLevel.
		background.setCornerRadius((int) (4 * density));
	}

	private void initIcon() {
		float density = ScreenUtil.getDensity(getContext());
		int width = (int) (16 * density);
		int height = width;
		icon = new ImageView(getContext());
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		icon.setLayoutParams(params);
		addView(icon);
	}

	private void initLevelText() {
		float density = ScreenUtil.getDensity(getContext());
		levelText = new TextView(getContext());
		// The fixed 26 dp width keeps the badge width independent of the digit count.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (26 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) (2 * density);
		levelText.setLayoutParams(params);
		int textColor = ScreenUtil.getColor(getContext(), R.color.white);
		float textSize = ScreenUtil.getDimension(getContext(), R.dimen.font_normal);
		levelText.setTextColor(textColor);
		levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		addView(levelText);
	}

	public void setLevel(int level) {
		// Only the top is clamped: 150 shows as 100 in the 96 band, while 0 and negative values
		// pass through to the lowest band.
		level = level > 100 ? 100 : level;
		int iconRes = getLevelIcon(level);
		int colorRes = getLevelColor(level);
		int color = ScreenUtil.getColor(getContext(), colorRes);
		background.setColor(color);
		setBackgroundDrawable(background);
		icon.setImageResource(iconRes);
		levelText.setText(level + "");
	}

	/** 根据等级获取对应图标 */
	private int getLevelIcon(int level) {
		// Band thresholds are 1, then 7 to 67 in steps of six, then 71, then 76 to 96 in steps of
		// five. The highest threshold not above the level wins: 70 gives ic_level_67, and 96 to
		// 100 give ic_level_96. getLevelColor checks the same thresholds, so the icon and the
		// colour always agree.
		return
			(level >= 96) ? R.drawable.ic_level_96 : (level) >= 91 ? R.drawable.ic_level_91 : (level) >= 86 ? R.drawable.ic_level_86 :
			(level) >= 81 ? R.drawable.ic_level_81 : (level) >= 76 ? R.drawable.ic_level_76 : (level) >= 71 ? R.drawable.ic_level_71 :
			(level) >= 67 ? R.drawable.ic_level_67 : (level) >= 61 ? R.drawable.ic_level_61 : (level) >= 55 ? R.drawable.ic_level_55 :
			(level) >= 49 ? R.drawable.ic_level_49 : (level) >= 43 ? R.drawable.ic_level_43 : (level) >= 37 ? R.drawable.ic_level_37 :
			(level) >= 31 ? R.drawable.ic_level_31 : (level) >= 25 ? R.drawable.ic_level_25 : (level) >= 19 ? R.drawable.ic_level_19 :
			(level) >= 13 ? R.drawable.ic_level_13 : (level) >= 7 ? R.drawable.ic_level_7 : R.drawable.ic_level_1;
	}

	/** 根据等级获取对应颜色 */
	private int getLevelColor(int level) {
		// Levels below 7 fall to level_1.
		return
			(level >= 96) ? R.color.level_96 : (level) >= 91 ? R.color.level_91 : (level) >= 86 ? R.color.level_86 :
			(level) >= 81 ? R.color.level_81 : (level) >= 76 ? R.color.level_76 : (level) >= 71 ? R.color.level_71 :
			(level) >= 67 ? R.color.level_67 : (level) >= 61 ? R.color.level_61 : (level) >= 55 ? R.color.level_55 :
			(level) >= 49 ? R.color.level_49 : (level) >= 43 ? R.color.level_43 : (level) >= 37 ? R.color.level_37 :
			(level) >= 31 ? R.color.level_31 : (level) >= 25 ? R.color.level_25 : (level) >= 19 ? R.color.level_19 :
			(level) >= 13 ? R.color.level_13 : (level) >= 7 ? R.color.level_7 : R.color.level_1;
	}

}
