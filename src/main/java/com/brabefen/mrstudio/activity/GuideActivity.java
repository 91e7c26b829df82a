package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.adapter.GuidePagerAdapter;
import com.brabefen.mrstudio.model.Guide;

import java.util.ArrayList;

/**
 * 引导页（广告页）。
 * Shows the landing pages that LauncherActivity passes under "guides", one after another, then
 * opens the main screen. The skip button opens it at once.
 */
public class GuideActivity extends BaseActivity {

	/**
	 * 每页显示时间
	 */
	private static final int PAGE_MILLIS = 3000;

	private ViewPager guidePager;
	private TextView skipButton;
	private GuidePagerAdapter adapter;
	private Handler handler = new Handler();

	/**
	 * Moves to the next page, or past the last one to the main screen.
	 */
	private Runnable nextPage = new Runnable() {

		@Override
		public void run() {
			int next = guidePager.getCurrentItem() + 1;
			if (next < adapter.getCount()) {
				guidePager.setCurrentItem(next);
			} else {
				enterMain();
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		guidePager = (ViewPager) findViewById(R.id.vp_guide);
		skipButton = (TextView) findViewById(R.id.tv_skip);

		ArrayList<Guide> guides = (ArrayList<Guide>) getIntent().getSerializableExtra("guides");
		if (guides == null) {
			guides = new ArrayList<Guide>();
		}
		adapter = new GuidePagerAdapter(this);
		adapter.setPages(guides);
		guidePager.setAdapter(adapter);
		guidePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each page, swiped to or shown by the timer, gets its full time.
				handler.removeCallbacks(nextPage);
				handler.postDelayed(nextPage, PAGE_MILLIS);
			}
		});
		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enterMain();
			}
		});
		handler.postDelayed(nextPage, PAGE_MILLIS);
	}

	private void enterMain() {
		if (!MainActivity.isRunning) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	public void finish() {
		handler.removeCallbacks(nextPage);
		adapter.recycle();
		super.finish();
	}
}
