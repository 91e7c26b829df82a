/*
 * Lays out a set of single-line text items left to right, wrapping them into rows that fit this
 * view's width, and lets the user select at most one item. setTitles rebuilds the children and
 * sets a pending flag, and the next global layout pass runs layoutItems. layoutItems places each
 * child by absolute X/Y, groups children by row top in the rows map, widens each finished row to
 * fill the width, and grows this view's height with the row count. The click handlers share
 * selectedView and selectedPosition: clicking another item highlights it and notifies the item
 * listener, while clicking the highlighted item clears it and notifies the cancel listener.
 */
package com.brabefen.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.framework.util.ViewMeasure;

import java.util.ArrayList;

public class AdaptiveRadioMenu extends RelativeLayout {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public interface OnCanceledListener {
		void onCanceled(int position);
	}

	//---------------------------------------------------------------------------------------------
	
	// ui config
	
	private float density = -1F; 
	/**
	 * Pixel sizes, converted from fixed dp values in init; -1 only until the constructor runs.
	 */
	private int itemHeight = -1;
	private int padding = -1;
	private int spacing = -1;
	
	// ui pointer
	
	private TextView selectedView = null;
	
	// control
	
	private boolean pendingRelayout = false;
	/**
	 * -1 means no item is selected; it is reset whenever the titles are replaced.
	 */
	private int selectedPosition = -1;
	private OnItemClickListener itemClickListener = null;
	private OnCanceledListener canceledListener = null;
	
	// private tool
	
	private SparseArray<ArrayList<TextView>> rows = new SparseArray<ArrayList<TextView>>();
	
	//---------------------------------------------------------------------------------------------
	
	public AdaptiveRadioMenu(Context context) {
		super(context);
		init();
	}

	public AdaptiveRadioMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	//---------------------------------------------------------------------------------------------
	
	/**
	 * 初始化
	 */
	private void init() {
		
		// With density 2, itemHeight is 96 px, padding is 20 px and spacing is 10 px; the casts
		// truncate any fractional pixels.
		density = getResources().getDisplayMetrics().density;
		itemHeight = (int)(48 * density);
		padding = (int)(10 * density);
		spacing = (int)(5 * density);
		
		// Placement needs the real width, so it waits for a layout pass; the flag makes
		// layoutItems run once per setTitles, and the requestLayout it makes triggers a pass that
		// finds the flag already cleared.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (pendingRelayout) {
					pendingRelayout = false;
					layoutItems();
				}
			}
		});
	}

	public void setTitles(ArrayList<String> titles) {
		
		// Row lists are keyed by Y offset, so stale views would join the new rows if the map were
		// not cleared here.
		selectedPosition = -1;
		pendingRelayout = true;
		rows.clear();
		removeAllViews();
		
		if (titles != null && titles.size() != 0) {
			for (int i=0;i<titles.size();i++) {
				TextView item = createItemView();
				item.setText(titles.get(i));
				final int position = i;
				item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (selectedView == null) {
							v.setBackgroundColor(Color.parseColor("#2980B9"));
							selectedView = (TextView) v;
							selectedPosition = position;
							if (itemClickListener != null) {
								itemClickListener.onItemClick(position);
							}
						} else {
							// A second click on the highlighted item deselects it and reports its
							// position as canceled.
							if (selectedView.equals(v)) {
								selectedView.setBackgroundColor(Color.LTGRAY);
								selectedView = null;
								selectedPosition = -1;
								if (canceledListener != null) {
									canceledListener.onCanceled(position);
								}
							} else {
								selectedView.setBackgroundColor(Color.LTGRAY);
								v.setBackgroundColor(Color.parseColor("#2980B9"));
								selectedView = (TextView) v;
								selectedPosition = position;
								if (itemClickListener != null) {
									itemClickListener.onItemClick(position);
								}
							}
						}
					}
				});
				addView(item);
			}
		}
	}

	/**
	 * LTGRAY is the unselected colour that the click handler restores on deselection.
	 */
	private TextView createItemView() {
		TextView item = new TextView(getContext());
		item.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight));
		item.setSingleLine();
		item.setPadding(padding, 0, padding, 0);
		item.setGravity(Gravity.CENTER);
		item.setBackgroundColor(Color.LTGRAY);
		return item;
	}

	/**
	 * 布局
	 * 
	 * 每行平均分配多余的空间
	 * 所有项目靠上对齐
	 */
	private void layoutItems() {
		int count = getChildCount();
		if (count != 0) {
			// This is the usable width inside this view's own padding; every row must fit within
			// it, keeping a spacing gap at both ends.
			int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			// The height starts at one row, with a spacing gap above and below; it grows when a
			// wrap occurs.
			setContentHeight(itemHeight + spacing + spacing);
			int x = 0;
			int y = 0;
			for (int i=0;i<count;i++) {
				TextView view = (TextView) getChildAt(i);
				int[] measure = ViewMeasure.measure(view);
				int w = measure[0];
				int _x = x + spacing;
				int _y = y + spacing;
				// The item would overrun the right gap, so it either becomes clipped or moves to a
				// new row.
				if (_x + w > maxWidth - spacing) {
					// An item alone at the start of a row cannot wrap, so it is narrowed to the
					// full usable width and ellipsized.
					if (x == 0) { // 是行首节点的话，那么此节点就进行省略显示
						view.getLayoutParams().width = maxWidth - spacing * 2;
						view.setEllipsize(TextUtils.TruncateAt.END);
						view.setX(_x);
						view.setY(_y);
						getRow(_y).add(view);
						x = spacing + w;
					} else {
						// The current row is complete, so its spare width is shared out before
						// moving down one item height plus spacing.
						stretchRow(_y, maxWidth);
						y += itemHeight + spacing;
						if (spacing + w > maxWidth - spacing) { // 换行后仍然过宽的话，同样省略显示
							w = maxWidth - spacing * 2;
							view.getLayoutParams().width = w;
							view.setEllipsize(TextUtils.TruncateAt.END);
						}
						view.setX(spacing);
						view.setY(y + spacing);
						getRow(y + spacing).add(view);
						x = w + spacing;
						
						// 行数变化时更新整体高度
						setContentHeight(itemHeight + y + spacing + spacing);
					}
				} else {
					view.setX(_x);
					view.setY(_y);
					getRow(_y).add(view);
					x = x + w + spacing;
					
				}
			}
			
			// Positions and widths were set directly on the children, so a new layout pass is
			// needed to apply them.
			requestLayout();
			
		}
		
	}

	private ArrayList<TextView> getRow(int y) {
		ArrayList<TextView> row = rows.get(y);
		if (row == null) {
			row = new ArrayList<TextView>();
			rows.put(y, row);
		}
		return row;
	}

	/**
	 * The last view's right edge gives the spare space. Example: maxWidth 300, spacing 10, last
	 * view at x 200 and width 60 gives extraWidth 30. With 4 items, mod is 2 and share is 7, so
	 * the first two items grow by 8 and the others by 7, a total of 30. Only rows ended by a wrap
	 * are passed here.
	 */
	private void stretchRow(int y, int maxWidth) {
		ArrayList<TextView> row = rows.get(y);
		int count = row.size();
		TextView lastView = row.get(count-1);
		int[] measure = ViewMeasure.measure(lastView);
		int width = measure[0];
		int maxX = (int) lastView.getX();
		int extraWidth = maxWidth - (maxX + width + spacing);
		if (extraWidth != 0) {
			int mod = extraWidth % count;
			int share = (extraWidth - mod) / count;
			if (mod != 0 || share != 0) {
				for (int i=0;i<count;i++) {
					TextView view = row.get(i);
					int x = (int) view.getX();
					int selfWidth = ViewMeasure.measure(view)[0];
					int selfWidthAfterResize = -1;
					if (i < mod) {
						selfWidthAfterResize = selfWidth + share + 1;
					} else {
						selfWidthAfterResize = selfWidth + share;
					}
					view.getLayoutParams().width = selfWidthAfterResize;
					// Each following item is shifted right by the growth of the items before it.
					if (i+1<count) {
						row.get(i+1).setX(x + selfWidthAfterResize + spacing);
					}
				}
			}
		}
	}

	/**
	 * 设置内容高
	 */
	private void setContentHeight(int height) {
		// Changes the existing layout params in place, so the view must already have params from
		// its parent.
		getLayoutParams().height = height;
	}

	//---------------------------------------------------------------------------------------------
	
	public void setOnItemClickListener(OnItemClickListener itemclickListener) {
		itemClickListener = itemclickListener;
	}
	
	public void setOnCanceledListener(OnCanceledListener canceledListener) {
		this.canceledListener = canceledListener;
	}
	
	public void setSelectedPosition(int position) {
		// Goes through the same click handler, so passing the already selected position toggles it
		// off and fires the cancel listener.
		if (position >= 0 && position <= getChildCount()-1) {
			getChildAt(position).performClick();
		}
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
}
