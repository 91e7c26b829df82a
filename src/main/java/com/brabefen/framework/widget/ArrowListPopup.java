/*
 * Shows a horizontal row of white text items inside a rounded black bar, with a small black
 * triangle drawn above or below the bar so it points at the anchor. The constructor builds the
 * whole view tree once, and setItems rebuilds only the row. setArrowPosition switches which
 * triangle is visible. A click on any item reports that item's index to the registered listener
 * and then dismisses the popup.
 */
package com.brabefen.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class ArrowListPopup extends PopupWindow {
	/**
	 * These are the only values setArrowPosition acts on; any other value leaves both arrows as
	 * they are.
	 */
	public static final int ARROW_BOTTOM = 0;
	public static final int ARROW_TOP = 1;

	private LinearLayout listLayout = null;
	private Context context = null;
	/**
	 * Holds -1 only until the constructor reads the display density; initViews and setItems scale
	 * every dp size by it.
	 */
	private float density = -1;
	private View topArrow = null;
	private View bottomArrow = null;
	private OnItemSelectListener listener = null;

	public ArrowListPopup(Context context) {
		super();
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// An empty drawable gives the window a background, and together with setOutsideTouchable a
		// touch outside the popup dismisses it.
		setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		setOutsideTouchable(true);

		initViews();
	}

	private void initViews() {
		LinearLayout containerLayout = new LinearLayout(context);
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		// The children are stacked top arrow, item row, bottom arrow, so showing one arrow places
		// it on that side of the bar.
		containerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// top arrow
		topArrow = new View(context) {
			private Paint paint = null;
			private Path path = null;

			@Override
			protected void onDraw(Canvas canvas) {
				// The paint and path are built lazily on the first draw and reused on every later
				// draw.
				if (paint == null) {
					paint = new Paint();
					paint.setColor(Color.BLACK);
				}
				if (path == null) {
					path = new Path();
					// At density 2 the points are (10,0), (20,10) and (0,10) in pixels, so the
					// triangle exactly fills a 20x10 px view.
					path.moveTo((int) (5 * density), 0);
					path.lineTo((int) (10 * density), (int) (5 * density));
					path.lineTo(0, (int) (5 * density));
					path.close();
				}
				canvas.drawPath(path, paint);
			}
		};
		LinearLayout.LayoutParams topArrowParams = new LinearLayout.LayoutParams((int) (10 * density), (int) (5 * density));
		topArrowParams.gravity = Gravity.CENTER_HORIZONTAL;
		topArrow.setLayoutParams(topArrowParams);
		// The bottom arrow stays visible, so until setArrowPosition is called the popup points
		// downward.
		topArrow.setVisibility(View.GONE);
		containerLayout.addView(topArrow);

		// list layout
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.BLACK);
		gd.setCornerRadius((int) (10 * density));

		listLayout = new LinearLayout(context);
		listLayout.setOrientation(LinearLayout.HORIZONTAL);
		// A zero height with weight 1 makes the row take whatever height the two arrows leave in
		// the container.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		params1.weight = 1;
		listLayout.setLayoutParams(params1);
		listLayout.setBackgroundDrawable(gd);
		listLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		containerLayout.addView(listLayout);

		// bottom arrow
		bottomArrow = new View(context) {
			private Paint paint = null;
			private Path path = null;

			@Override
			protected void onDraw(Canvas canvas) {
				if (paint == null) {
					paint = new Paint();
					paint.setColor(Color.BLACK);
				}
				if (path == null) {
					path = new Path();
					path.moveTo(0, 0);
					path.lineTo((int) (10 * density), 0);
					path.lineTo((int) (5 * density), (int) (5 * density));
					path.close();
				}
				canvas.drawPath(path, paint);
			}
		};
		LinearLayout.LayoutParams bottomArrowParams = new LinearLayout.LayoutParams((int) (10 * density), (int) (5 * density));
		bottomArrowParams.gravity = Gravity.CENTER_HORIZONTAL;
		bottomArrow.setLayoutParams(bottomArrowParams);
		containerLayout.addView(bottomArrow);

		setContentView(containerLayout);
	}
	
	public void setItems(ArrayList<String> items) {
		// Replaces any earlier items, so calling this again never duplicates entries; an empty
		// list leaves an empty bar.
		listLayout.removeAllViews();

		for (int i = 0; i < items.size(); i++) {
			// The loop index is copied to a final local so each click listener reports its own
			// position in the list.
			final int index = i;
			String item = items.get(i);
			TextView textView = new TextView(context);
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			// Only horizontal padding is set; the vertical position comes from CENTER_VERTICAL
			// inside the full-height view.
			textView.setPadding((int) (10 * density), 0, (int) (10 * density), 0);
			textView.setText(item);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(16);
			textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemSelected(index);
					}
					// The popup closes after every item click, whether or not a listener is set.
					dismiss();
				}
			});
			listLayout.addView(textView);
		}
	}
	
	public void setArrowPosition(int position) {
		if (position == ARROW_BOTTOM) {
			topArrow.setVisibility(View.GONE);
			bottomArrow.setVisibility(View.VISIBLE);
		} else if (position == ARROW_TOP) {
			topArrow.setVisibility(View.VISIBLE);
			bottomArrow.setVisibility(View.GONE);
		}
	}
	
	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.listener = listener;
	}
	
	public static interface OnItemSelectListener {
		public void onItemSelected(int index);
	}
}
