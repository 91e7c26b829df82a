/*
 * Builds a translucent horizontal bar with a share button and a focus button and forwards their
 * clicks to an OnOperateListener. Clicks are ignored while no listener is set. setFocused and
 * setUnfocused only swap the focus icon. The caller decides which state applies after onFocus.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.ScreenUtil;

/**
 * <p>
 * 直播操作视图
 */
public class LiveOperateView extends LinearLayout {

	private ImageView shareButton = null;
	private ImageView focusButton = null;

	private OnOperateListener operateListener = null;

	public LiveOperateView(Context context) {
		super(context);
		init();
	}

	public LiveOperateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LiveOperateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// The 70% opacity covers the background and both buttons.
		setAlpha(0.7f);
		float density = ScreenUtil.getDensity(getContext());
		setOrientation(LinearLayout.HORIZONTAL);
		// With wrap_content the bar measures 20 + 10 + 32 + 10 + 32 + 20 = 124 dp by 40 dp, which
		// is 248 x 80 px at density 2.
		setPadding((int) (20 * density), (int) (4 * density), (int) (20 * density), (int) (4 * density));
		setBackgroundResource(R.drawable.shape_rect_radius24dp_solid_black);

		// Share is added first, so it sits left of focus.
		initShareButton();
		initFocusButton();
	}

	private void initShareButton() {
		float density = ScreenUtil.getDensity(getContext());
		shareButton = new ImageView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density));
		params.leftMargin = (int) (10 * density);
		shareButton.setLayoutParams(params);
		shareButton.setImageResource(R.drawable.ic_share2);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (operateListener != null) operateListener.onShare();
			}
		});
		addView(shareButton);
	}

	private void initFocusButton() {
		float density = ScreenUtil.getDensity(getContext());
		focusButton = new ImageView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density));
		params.leftMargin = (int) (10 * density);
		focusButton.setLayoutParams(params);
		// Starts unfocused, with the same icon setUnfocused restores.
		focusButton.setImageResource(R.drawable.ic_focus_normal3);
		focusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (operateListener != null) operateListener.onFocus();
			}
		});
		addView(focusButton);
	}

	public void setFocused() {
		// Only the icon changes; the listener is not called.
		focusButton.setImageResource(R.drawable.ic_focus_checked3);
	}

	public void setUnfocused() {
		focusButton.setImageResource(R.drawable.ic_focus_normal3);
	}

	public interface OnOperateListener {
		void onStart();

		void onShare();

		void onFocus();

		String getAnchorName();

		String getAnchorAvatar();

		String getRoomId();
	}

	public void setOnOperateListener(OnOperateListener operateListener) {
		this.operateListener = operateListener;
	}

}
