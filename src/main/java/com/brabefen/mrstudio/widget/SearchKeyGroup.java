/*
 * Lays out search keywords as clickable text chips that wrap into rows inside a RelativeLayout
 * kept without padding. setKeys rebuilds the chips, then places them by explicit x and y once the
 * group has a width, at once if it was measured or else on the next pre-draw. layoutChildren flows
 * chips left to right with fixed spacing, opens a new row when one no longer fits, records each
 * row's chips, and grows the group's height per row. With adaptRow set, a row is widened to fill
 * the width when a chip wraps past it.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.framework.util.ViewMeasure;

import java.util.ArrayList;

/**
 * 搜索关键字组合View
 */
public class SearchKeyGroup extends RelativeLayout{
	private int itemHeight;
	private int spacing;
	private float density;

	private KeyClickListener onItemClickListener;
	/**
	 * Set on the first onMeasure; until then getWidth cannot be relied on, so setKeys defers the
	 * layout to a pre-draw callback.
	 */
	private boolean measured = false;
	private boolean adaptRow = false;
	private ArrayList<ArrayList<TextView>> rows = new ArrayList<ArrayList<TextView>>();

	public SearchKeyGroup(Context context) {
		super(context);
		init();
	}
	
	public SearchKeyGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchKeyGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init(){
		super.setPadding(0, 0, 0, 0);
		density = ScreenUtil.getDensity(this.getContext());
		// Chip height and the gap around chips are 25dp and 10dp, converted to pixels once here.
		itemHeight = (int)(25 * density);
		spacing = (int)(10 * density);
	}
	
	/**
	 * Ignored, so the coordinates layoutChildren computes, which assume zero padding, stay valid.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom){
		//不要设置其内边距，因此将padding全部设置为0
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measured = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Earlier chips and row records are dropped first; a null or empty list leaves the group at
	 * zero height.
	 */
	public void setKeys(ArrayList<String> keys){
		rows.clear();
		this.removeAllViews();
		if(keys == null || keys.size() == 0){
			setHeight(0);
			return;
		}
		for(int i = 0; i < keys.size(); i++){
			final String label = keys.get(i);
			TextView view = new TextView(getContext());
			view.setText(label);
			view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight));
			view.setGravity(Gravity.CENTER);
			view.setTextColor(Color.parseColor("#3e3434"));
			view.setSingleLine();
			view.setBackgroundResource(R.drawable.selector_pressed_rect_radius15dp_stroke1dp_gray_dkred);
			view.setEllipsize(TextUtils.TruncateAt.END);
			view.setPadding((int)(15 * density), 0, (int)(15 * density), 0);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onItemClickListener != null) {
						onItemClickListener.onKeyClick(label);
					}
				}
			});
			addView(view);
		}
		// Starts at one row's height with spacing above and below; layoutChildren raises it as
		// rows are added.
		setHeight(itemHeight + spacing * 2);
		if(measured) {
			layoutChildren();
		} else {
			getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					getViewTreeObserver().removeOnPreDrawListener(this);
					layoutChildren();
					return true;
				}
			});
		}
	}
	
	private void layoutChildren(){
		int x = 0;
		int y = 0;
		int row = 0;
		for(int i = 0; i < this.getChildCount(); i++){
			TextView child = (TextView)this.getChildAt(i);
			int measuredWidth = ViewMeasure.measure(child)[0];
			int posX = x + spacing;
			int posY = y + spacing;
			// A chip wraps when its right edge would pass the width minus the trailing spacing:
			// with width 300, spacing 10, x 200 and a 100px chip, 210 + 100 = 310 exceeds 290, so
			// it moves to the next row.
			if(posX + measuredWidth > this.getWidth() - spacing){//换行
				// x is 0 only for the first chip, so a first chip too wide for the row is set to
				// the full content width, and x is set to the row end so the next chip goes to a
				// new row.
				if(x == 0){//一行只有一个元素，填满行宽
					LayoutParams params = (LayoutParams)child.getLayoutParams();
					params.width = this.getWidth() - 2 * spacing;
					child.setX(posX);
					child.setY(posY);
					x = this.getWidth() - spacing;
					getRow(row).add(child);
				}else{
					if(adaptRow){//固定行的宽度
						//拉伸上一行
						stretchRow(row);
					}
					posX = 0 + spacing;
					// The next row starts one item height and one spacing lower, and the group's
					// height follows that row's bottom plus spacing.
					y += itemHeight + spacing;
					posY = y + spacing;
					if(measuredWidth > this.getWidth() - 2 * spacing){//本行只有这一个元素，并且其大小已经大于行content宽度，改为内容宽度，等待换行
						measuredWidth =  this.getWidth() - 2 * spacing;
						LayoutParams params = (LayoutParams)child.getLayoutParams();
						params.width = measuredWidth;
					}
					child.setX(posX);
					child.setY(posY);
					x = posX + measuredWidth;
					row++;
					getRow(row).add(child);
					setHeight(posY + itemHeight + spacing);
				}
			}else{
				child.setX(posX);
				child.setY(posY);
				x += measuredWidth + spacing;
				getRow(row).add(child);
			}
		}
		// The new widths and height are on the params only; from a pre-draw they need a new layout.
		requestLayout();
	}

	/**
	 * Rows are only requested at the current index or the one after it, so an index equal to the
	 * list size creates the next row.
	 */
	private ArrayList<TextView> getRow(int row){
		ArrayList<TextView> list;
		if(row == rows.size()){
			list = new ArrayList<TextView>();
			rows.add(list);
		}else{
			list = rows.get(row);
		}
		return list;
	}

	/**
	 * Spreads the unused width at the row's end over its chips: each gets the even share, the
	 * first remainder chips get one pixel more, and every later chip shifts right to stay one
	 * spacing after the widened chip before it. 23 spare pixels over 4 chips give 5 each, and the
	 * first 3 get 6.
	 */
	private void stretchRow(int row){
		ArrayList<TextView> list = rows.get(row);
		TextView child = list.get(list.size() - 1);
		int x = (int)child.getX();
		int measuredWidth = ViewMeasure.measure(child)[0];
		int remainder = x + measuredWidth + spacing;//以x坐标加元素宽度加元素右侧margin
		int availableSpace = this.getWidth() - remainder;//剩余的空间
		if(availableSpace == 0){//没有剩余空间
			return;
		}
		int remainderForAction = availableSpace % list.size();//剩余空间分给最前面的几个元素
		int averageAction = (availableSpace - remainderForAction) / list.size();//每个元素需要增加的宽度
		//设置每个child的width和x坐标
		for(int i = 0; i < list.size(); i++){
			child = list.get(i);
			int childX = (int)child.getX();
			measuredWidth = ViewMeasure.measure(child)[0];
			int width;
			if(i < remainderForAction){
				width = measuredWidth + averageAction + 1;
			}else{
				width = measuredWidth + averageAction;
			}
			LayoutParams params = (LayoutParams)child.getLayoutParams();
			params.width = width;
			if(i < list.size() - 1){
				child = list.get(i + 1);
				child.setX(childX + width + spacing);
			}
		}
	}

	public void setAdaptRow(boolean adaptRow){
		this.adaptRow = adaptRow;
	}
	
	private void setHeight(int height){
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.height = height;
	}
	
	public void setOnItemClickListener(KeyClickListener listener){
		this.onItemClickListener = listener;
	}
	
	public static interface KeyClickListener{
		public void onKeyClick(String key);
	}
}
