/*
 * Shows a vertical list of text items on a light gray panel and reports which one the user clicks.
 * setItems rebuilds the rows and clears the remembered selection. A click paints the chosen row
 * gray, clears the previous row's highlight, notifies the listener with the row's index and closes
 * the popup. selectItem drives the same path from code.
 */
package com.brabefen.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectListPopup extends PopupWindow {

	private LinearLayout itemContainer = null;
	private Context context = null;
	private float density = -1;
	/**
	 * The row currently painted gray, or null when nothing has been chosen since the last
	 * setItems.
	 */
	private View selectedItem = null;
	private OnItemClickListener listener = null;

	public SelectListPopup(Context context) {
		super();
		init(context);

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(itemContainer);
		setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		setOutsideTouchable(true);
	}

	private void init(Context context) {
		this.context = context;
		itemContainer = createContainer();
		density = context.getResources().getDisplayMetrics().density;
	}

	@SuppressWarnings("deprecation")
	private LinearLayout createContainer() {
		LinearLayout llContainer = new LinearLayout(context);
		llContainer.setOrientation(LinearLayout.VERTICAL);
		llContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		llContainer.setBackgroundColor(Color.LTGRAY);
		return llContainer;
	}

	public void setItems(ArrayList<String> items) {
		itemContainer.removeAllViews();
		// The old selected view was just removed from the container, so the selection is reset so
		// a new row can be highlighted.
		selectedItem = null;

		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			String itemText = items.get(i);
			TextView itemView = new TextView(context);
			itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			itemView.setPadding((int) (10 * density), (int) (10 * density), (int) (10 * density), (int) (10 * density));
			itemView.setText(itemText);
			itemView.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				public void onClick(View v) {
					if (selectedItem != null) {
						// Clicking the already-selected row leaves the colours unchanged, but the
						// listener is still notified and the popup still closes.
						if (!selectedItem.equals(v)) {
							selectedItem.setBackgroundColor(Color.TRANSPARENT);
							v.setBackgroundColor(Color.GRAY);
							selectedItem = v;
						}
					} else {
						v.setBackgroundColor(Color.GRAY);
						selectedItem = v;
					}

					if (listener != null) {
						listener.onItemClick(index);
					}

					// The popup closes after every click, including a click made through
					// selectItem.
					dismiss();
				}
			});

			itemContainer.addView(itemView);
		}
	}

	@SuppressWarnings("deprecation")
	public void selectItem(int index) {
		// The index must be within the current items; performClick runs the same handler as a tap,
		// so the listener fires and dismiss is called.
		View item = itemContainer.getChildAt(index);
		item.performClick();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public static interface OnItemClickListener {
		public void onItemClick(int index);
	}
}
