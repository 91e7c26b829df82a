/*
 * Shows one category's programs on a two-page pager, with a "hot" page and a "new" page switched
 * by two radio tabs. The category id and name arrive as Intent extras; the name becomes the title
 * and the id is handed to the pager adapter as its keyword. Tab clicks and page swipes drive each
 * other. A tab click sets both tab states, both backgrounds and the pager page, and a page change
 * performs the matching tab click. Closing the screen cancels the adapter's requests.
 */
package com.brabefen.mrstudio.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.adapter.HotNewPagerAdapter;

/**
 * 分类更多节目界面
 */
public class MoreProgramActivity extends BaseActivity {

	/**
	 * Intent extra keys read by loadArguments.
	 */
	public static final String KEY_CLASSIFY_ID = "classifyId";
	public static final String KEY_CLASSIFY_NAME = "classifyName";

	private ImageView backButton;
	private TextView titleText;
	private RelativeLayout newTabLayout;
	private RadioButton newTab;
	private RelativeLayout hotTabLayout;
	private RadioButton hotTab;
	private ViewPager contentPager;

	private String classifyId;

	private HotNewPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_program);
		initViews();
	}

	private void loadArguments() {
		// Either extra may be absent, in which case getStringExtra returns null.
		classifyId = getIntent().getStringExtra(KEY_CLASSIFY_ID);
		String classifyName = getIntent().getStringExtra(KEY_CLASSIFY_NAME);

		titleText.setText(classifyName);
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		newTab = (RadioButton) findViewById(R.id.rb_new);
		hotTab = (RadioButton) findViewById(R.id.rb_hot);
		newTabLayout = (RelativeLayout) findViewById(R.id.rl_new);
		hotTabLayout = (RelativeLayout) findViewById(R.id.rl_hot);
		contentPager = (ViewPager) findViewById(R.id.vp_content);

		initBackListener();
		// Must run after titleText is found and before initPager, which passes classifyId to the
		// adapter.
		loadArguments();
		initTabListeners();
		initPager();

		// This sets the initial checked state, tab backgrounds and the new page in one place.
		newTab.performClick();
	}

	private void initPager() {
		pagerAdapter = new HotNewPagerAdapter(this);
		pagerAdapter.setKeyword(classifyId);
		contentPager.setAdapter(pagerAdapter);
		contentPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page 0 is the hot list and any other page is the new list. This keeps the tabs
				// in step with swipes.
				if (position == 0) {
					hotTab.performClick();
				} else {
					newTab.performClick();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initTabListeners() {
		newTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new list is pager page 1 and the hot list, below, is page 0, matching the
				// mapping in onPageSelected.
				newTab.setChecked(true);
				newTabLayout.setBackgroundResource(android.R.color.holo_green_dark);
				hotTab.setChecked(false);
				hotTabLayout.setBackgroundResource(android.R.color.darker_gray);
				contentPager.setCurrentItem(1);
			}
		});
		hotTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hotTab.setChecked(true);
				hotTabLayout.setBackgroundResource(android.R.color.holo_green_dark);
				newTab.setChecked(false);
				newTabLayout.setBackgroundResource(android.R.color.darker_gray);
				contentPager.setCurrentItem(0);
			}
		});
	}

	private void initBackListener() {
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		// Cancels the adapter's pending requests before the activity closes.
		pagerAdapter.cancelRequests();
		super.finish();
	}
}
