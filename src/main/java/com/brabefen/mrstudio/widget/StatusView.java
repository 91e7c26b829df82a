/*
 * Shows a program status label as a padded text view on a drawable background inside a
 * RelativeLayout. setStatus picks the background, text color, shadow style and label for one of
 * four status codes. Only the live-now status uses the red background and red text; the other
 * three use the white background with white text.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.ScreenUtil;

/**
 * 节目状态灯
 */
public class StatusView extends RelativeLayout {
	public static final int STATUS_VOD = 0;//点播
	public static final int STATUS_LIVE_NOW = 1;//直播中
	public static final int STATUS_NOT_STARTED = 2;//未开播
	/**
	 * The codes are not contiguous and none has the value 3.
	 */
	public static final int STATUS_LIVE = 4;//直播
	private TextView statusText = null;

	public StatusView(Context context) {
		super(context);
		init();
	}

	public StatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init(){
		initLabel();
	}
	
	private void initLabel(){
		float density = ScreenUtil.getDensity(this.getContext());
		statusText = new TextView(this.getContext());
		// Padding is 10dp at the sides, 1dp above and 2dp below, converted with the screen
		// density.
		statusText.setPadding((int)(10 * density), (int)(1 * density), (int)(10 * density), (int)(2 * density));
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		statusText.setLayoutParams(params);
		this.addView(statusText);
	}
	
	/**
	 * Each listed code sets background, color, style and text together, so switching between them
	 * leaves nothing from the earlier state; an unlisted code leaves the view as it was.
	 */
	public void setStatus(int status){
		if(status == STATUS_VOD){
			this.setBackgroundResource(R.drawable.shape_program_status_white);
			statusText.setTextColor(Color.WHITE);
			statusText.setTextAppearance(this.getContext(), R.style.shadow_black);
			statusText.setText("点播");
		}else if(status == STATUS_LIVE_NOW){
			this.setBackgroundResource(R.drawable.shape_program_status_red);
			statusText.setTextColor(Color.RED);
			statusText.setTextAppearance(this.getContext(), R.style.shadow_black);
			statusText.setText("直播中");
		}else if(status == STATUS_NOT_STARTED){
			this.setBackgroundResource(R.drawable.shape_program_status_white);
			statusText.setTextColor(Color.WHITE);
			statusText.setTextAppearance(this.getContext(), R.style.shadow_black);
			statusText.setText("未开播");
		}else if(status == STATUS_LIVE){
			this.setBackgroundResource(R.drawable.shape_program_status_white);
			statusText.setTextColor(Color.WHITE);
			statusText.setTextAppearance(this.getContext(), R.style.shadow_black);
			statusText.setText("直播");
		}
	}
	
	/**
	 * Goes to TextView.setTextSize(float), which reads the value in scaled pixels.
	 */
	public void setTextSize(float size){
		statusText.setTextSize(size);
	}
}
