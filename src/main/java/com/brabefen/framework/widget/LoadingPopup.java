/*
 * Shows a semi-transparent, rounded black square with a spinning icon in the centre and a message
 * along the bottom. The constructor fixes the size, makes the popup modal and builds the views.
 * Every show method restarts the spin, and the dismiss listener stops it, so the animation runs
 * only while the popup is on screen. The caller supplies the icon and the text through setIcon and
 * setMessage.
 */
package com.brabefen.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoadingPopup extends PopupWindow {
	private Context context = null;
	private float density = -1;

	private ImageView iconView;
	private TextView messageView;
	private RotateAnimation rotateAnimation = null;

	public LoadingPopup(Context context) {
		super();
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;

		// The size is fixed at 100 dp per side; at density 1.5 that is 150x150 pixels, whatever
		// the content.
		setWidth((int) (100 * density));
		setHeight((int) (100 * density));
		// Modal here only means focusable. setModal(true) never removes a background or
		// outside-touch setting made by an earlier setModal(false).
		setModal(true);
		initViews();

		// Pivot values of 0.5 relative to the view make the icon turn about its own centre, one
		// full turn every 800 ms, repeating at a constant speed.
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(800);
		rotateAnimation.setRepeatCount(Animation.INFINITE);

		setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Clearing the animation on dismiss stops the endless rotation once the popup is
				// gone.
				iconView.clearAnimation();
			}
		});

	}

	private void initViews() {
		RelativeLayout container = new RelativeLayout(context);

		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.BLACK);
		gd.setCornerRadius((int) (10 * density));

		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.setBackgroundDrawable(gd);

		iconView = new ImageView(context);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) (36 * density),
				(int) (36 * density));
		iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		iconView.setLayoutParams(iconParams);
		container.addView(iconView);

		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 8 dp bottom margin keeps the message off the lower rounded edge, below the centred
		// 36 dp icon.
		textParams.setMargins(0, 0, 0, (int) (8 * density));
		textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		messageView.setLayoutParams(textParams);
		container.addView(messageView);

		// The alpha applies to the whole container, so the icon and the message fade along with
		// the background.
		container.setAlpha(0.6f);
		setContentView(container);
	}

	public void setIcon(int resId) {
		iconView.setImageResource(resId);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Each show variant starts the rotation before the window appears, so a popup shown again
		// after a dismiss spins again.
		iconView.startAnimation(rotateAnimation);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void showAsDropDown(View anchor) {
		iconView.startAnimation(rotateAnimation);
		super.showAsDropDown(anchor);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		iconView.startAnimation(rotateAnimation);
		super.showAsDropDown(anchor, xoff, yoff);
	}

	public void setModal(boolean isModal) {
		if (isModal) {
			setFocusable(true);
		} else {
			// Only the non-modal branch adds a background and outside touch, so a touch outside
			// can close a non-modal popup.
			setBackgroundDrawable(new BitmapDrawable(context.getResources()));
			setOutsideTouchable(true);
			setFocusable(false);
		}
	}
}
