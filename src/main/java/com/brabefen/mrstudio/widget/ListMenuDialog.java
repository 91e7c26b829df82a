/*
 * Shows a bottom dialog with a vertical list of text items that is built at runtime, and reports a
 * tapped item's position to the overridable onItemSelected. The width is the screen width minus
 * 40dp. Each call to setItems rebuilds the item rows and the dividers between them.
 */
package com.brabefen.mrstudio.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.ScreenUtil;

import java.util.List;

/**
 * @describe 列表选择对话框
 * 
 */
public class ListMenuDialog extends Dialog{
	private Context context = null;
	private LinearLayout itemContainer = null;
	
	/**
	 * Set in initView before any dp-to-pixel conversion, so sizes such as width and padding use
	 * the real screen density.
	 */
	private float density = 0;
	
	public ListMenuDialog(Context context) {
		super(context);
		
		this.context = context;
		initView();
	}

	private void initView(){
		density = ScreenUtil.getDensity(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_list_menu);
		Window win = getWindow();
		win.setBackgroundDrawableResource(android.R.color.transparent);
		win.setWindowAnimations(R.style.anim_translate_y_100_0_duration200);
		WindowManager.LayoutParams params = win.getAttributes();
		// Example: on a 1080px-wide screen at density 3, the width is 1080 - 40*3 = 960px.
		params.width = (int)(ScreenUtil.getScreenSize(context).x - 40 * density);
		params.gravity = Gravity.BOTTOM;
		
		itemContainer = (LinearLayout)findViewById(R.id.ll_content);
	}
	
	/**
	 * 设置项目列表
	 * 
	 * @param items
	 */
	public void setItems(List<String> items){
		// Clearing first makes repeated calls replace the rows instead of appending; a null list
		// leaves the dialog empty.
		itemContainer.removeAllViews();
		if(items != null){
			for (int i = 0; i < items.size(); i++) {
				final String str = items.get(i);
				TextView item = new TextView(context);
				item.setText(str);
				// getDimension returns pixels, so the PX unit stops the size from being scaled a
				// second time.
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.getDimension(context, R.dimen.font_big));
				item.setTextColor(ScreenUtil.getColor(context, R.color.blue));
				
				item.setGravity(Gravity.CENTER_HORIZONTAL);
				item.setPadding(0, (int)(15 * density), 0, (int)(15 * density)); 
				item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// A final copy of i, so each listener reports its own position.
				final int index = i;
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemSelected(index);
					}
				});
				
				// The first row gets rounded top corners, the last row rounded bottom corners, and
				// middle rows square ones; a single item takes only the first branch, so only its
				// top corners are rounded.
				if(i == 0){
					item.setBackgroundResource(R.drawable.selector_pressed_rect_tlradius20dp_trradius20dp_solid_transparent_ltgray);
				}else if(i == items.size() - 1){
					item.setBackgroundResource(R.drawable.selector_pressed_rect_blradius20dp_brradius20dp_solid_transparent_ltgray);
				}else{
					item.setBackgroundResource(R.drawable.selector_pressed_rect_solid_transparent_ltgray);
				}
					
				itemContainer.addView(item);
				// Dividers go only between rows, never after the last one.
				if(i < items.size() - 1){
					View divider = new View(context);
					divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)ScreenUtil.getDimension(context, R.dimen.line_default)));
					divider.setBackgroundColor(ScreenUtil.getColor(context, R.color.line_default));
					itemContainer.addView(divider);
				}
			}
		}
	}
	
	/**
	 * Does nothing by default, and the dialog does not dismiss itself on a tap; subclasses decide.
	 */
	protected void onItemSelected(int index){}
}
