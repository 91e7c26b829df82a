/*
 * Shows two tabs, week and all, above a two-page ViewPager of fan lists supplied by
 * FansPagerAdapter. Tab clicks and page swipes keep each other in sync: a tab click moves the
 * pager, and a page change performs the matching tab click. Each show() asks the adapter to
 * refresh its lists, while addFan and reload pass on to the adapter's setUserId and destroy.
 */
package com.brabefen.mrstudio.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.adapter.FansPagerAdapter;

/**
 * @describe 直播粉丝对话框
 * 
 */
public class LiveFansDialog extends Dialog {
	private Context context = null;
	
	private ImageView closeButton = null;
	private ViewPager contentPager = null;
	
	private RadioButton weekRadio = null;
	private RadioButton allRadio = null;
	private RelativeLayout weekLayout = null;
	private RelativeLayout allLayout = null;
	
	private FansPagerAdapter fansAdapter = null;
	
	public LiveFansDialog(Context context) {
		super(context);
		
		this.context = context;
		initViews();
	}
	
	/**
	 * bindTabs and initPager must run before the final performClick so that the click finds its
	 * listener and the pager has an adapter.
	 */
	private void initViews(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_live_fans);
		Window win = getWindow();
		win.setBackgroundDrawableResource(android.R.color.transparent);
		
		WindowManager.LayoutParams params = win.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		closeButton = (ImageView)findViewById(R.id.iv_close_red);
		contentPager = (ViewPager)findViewById(R.id.vp_content);
		
		weekRadio = (RadioButton)findViewById(R.id.rb_week);
		allRadio = (RadioButton)findViewById(R.id.rb_all);
		weekLayout = (RelativeLayout)findViewById(R.id.rl_week);
		allLayout = (RelativeLayout)findViewById(R.id.rl_all);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		bindTabs();
		
		initPager();
		
		// Starts on the week tab, page 0.
		weekRadio.performClick();
	}
	
	private void bindTabs(){
		weekRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both radios and both backgrounds are set explicitly, so only one tab shows as
				// checked and highlighted.
				weekRadio.setChecked(true);
				weekLayout.setBackgroundResource(android.R.color.holo_green_dark);
				allRadio.setChecked(false);
				allLayout.setBackgroundResource(android.R.color.darker_gray);
				// When the page actually changes, onPageSelected performs this click again; the
				// repeated setCurrentItem targets the current page, which dispatches no further
				// selection, so the cycle stops.
				contentPager.setCurrentItem(0);						
			}
		});
		allRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allRadio.setChecked(true);
				allLayout.setBackgroundResource(android.R.color.holo_green_dark);
				weekRadio.setChecked(false);
				weekLayout.setBackgroundResource(android.R.color.darker_gray);
				contentPager.setCurrentItem(1);						
			}
		});
	}
	
	private void initPager(){
		fansAdapter = new FansPagerAdapter(context);
		
		contentPager.setAdapter(fansAdapter);
		contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageSelected(int position) {
				// Position 0 maps to the week tab, and any other position maps to the all tab.
				if(position == 0){
					weekRadio.performClick();					
				}else{
					allRadio.performClick();
				}
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		
		// Refreshes on every show, not only the first.
		fansAdapter.refreshLists();
	}
	
	public void addFan(String userId){
		fansAdapter.setUserId(userId);
	}
	
	public void reload(){
		fansAdapter.destroy();
	}
}
