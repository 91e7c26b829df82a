/*
 * Wraps a PopupWindow around a caller-supplied PopupContent, which provides the view and its size
 * and is told when the window is shown or dismissed. setContent must be called before any show
 * method or dismiss, since those call straight into the content. Dismissal can be switched off so
 * the window stays open.
 */
package com.brabefen.framework.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class ContentPopupWindow extends PopupWindow {

	private Context context;
	private boolean dismissEnabled = true;

	private PopupContent content = null;

	public ContentPopupWindow(Context context) {
		super();
		this.context = context;

		initPopup();
	}

	private void initPopup() {
		setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		setOutsideTouchable(true);
	}

	public void setContent(PopupContent content) {
		this.content = content;
		// The content's width and height are applied along with its view, so later changes in the
		// content need another setContent call.
		setContentView(this.content.getContentView());
		setWidth(this.content.getContentWidth());
		setHeight(this.content.getContentHeight());
	}

	public void setDismissEnabled(boolean enabled) {
		dismissEnabled = enabled;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		content.onShow();
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		content.onShow();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		content.onShow();
	}

	@Override
	public void dismiss() {
		// While disabled, every dismiss request, including one from an outside touch, is ignored
		// and the content's onDismiss is not called.
		if (dismissEnabled) {
			super.dismiss();
			content.onDismiss();
		}
	}

	public interface PopupContent {
		public View getContentView();

		public int getContentWidth();

		public int getContentHeight();

		public void onShow();

		public void onDismiss();
	}
}
