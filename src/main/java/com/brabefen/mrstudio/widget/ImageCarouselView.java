/*
 * Shows a looping, auto-advancing pager of images with a row of radio-button dots at the bottom.
 * setImageUrls pads a list of two or more images with a copy of the last image in front and a copy
 * of the first at the end. The page listener jumps silently from either copy to its real twin,
 * maps positions to dot indices and pauses autoplay while pages move. Clicks report the same real
 * index.
 */
package com.brabefen.mrstudio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageCarouselView extends RelativeLayout {

	/** 屏幕密度 */
	private float density;
	/** 视图切换器 */
	private ViewPager viewPager = null;
	/**
	 * Replaced on each setImageUrls; null after release or when there are no images.
	 */
	private ImagePagerAdapter adapter = null;
	/** 图片指示器 */
	private RadioGroup indicatorGroup = null;
	/** 图片URL列表 */
	private List<String> imageUrls = new ArrayList<String>();
	/** 自动播放Handler */
	private AutoPlayHandler autoPlayHandler = new AutoPlayHandler();
	/** 项点击监听器 */
	private OnItemClickListener itemClickListener = null;

	public ImageCarouselView(Context context) {
		super(context);
		init();
	}

	public ImageCarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageCarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		density = ScreenUtil.getDensity(getContext());
		// The pager is added first, so the dots draw on top of it.
		setupViewPager();
		setupIndicators();
	}

	private void setupIndicators() {
		indicatorGroup = new RadioGroup(getContext());
		indicatorGroup.setOrientation(RadioGroup.HORIZONTAL);
		indicatorGroup.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
			);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.bottomMargin = (int) (10 * density);
		indicatorGroup.setLayoutParams(params);
		addView(indicatorGroup);
	}

	private void refreshIndicators() {
		indicatorGroup.removeAllViews();
		if (imageUrls.size() == 0) return;

		for (int i = 0; i < imageUrls.size(); i++) {
			View.inflate(getContext(), R.layout.layout_radiobuttion_null, indicatorGroup);
		}

		// Checks the first dot to match page 1, where setImageUrls starts the pager.
		RadioButton button = (RadioButton) indicatorGroup.getChildAt(0);
		button.setChecked(true);
	}

	private void setupViewPager() {
		viewPager = new ViewPager(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT
			);
		viewPager.setLayoutParams(params);
		viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				if (imageUrls.size() > 1) {
					// Positions include the copies: for [A, B, C] the pages are [C, A, B, C, A].
					// Page 0 maps to dot 5 - 3 = 2, page 4 maps to dot 0, and any other page k
					// maps to dot k - 1.
					int index = pos;
					if (pos == 0) index = imageUrls.size() - 1 - 2;
					else if (pos == imageUrls.size() - 1) index = 0;
					else index = pos - 1;

					RadioButton button = (RadioButton) indicatorGroup.getChildAt(index);
					button.setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int pos, float ratio, int px) {
				if (imageUrls.size() > 1) {
					// px is 0 only when a page rests exactly in place. Landing on page 4 of [C, A,
					// B, C, A] jumps to page 1, and landing on page 0 jumps to page 3. Autoplay
					// stops while pages move and restarts once settled, so the 3000 ms timer
					// starts again at each rest.
					if (px == 0) {// 处于视图停留的位置，而不是在过程中的位置
						// 首尾的辅助页跳转到对应的真实页
						if (pos == imageUrls.size() - 1) viewPager.setCurrentItem(1, false);
						else if (pos == 0) viewPager.setCurrentItem(imageUrls.size() - 2, false);
						if (ratio == 0) autoPlayHandler.startAutoPlay();
						else autoPlayHandler.stopAutoPlay();
					} else {
						autoPlayHandler.stopAutoPlay();
					}
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		this.addView(viewPager);
	}

	public void setImageUrls(List<String> imageUrls) {
		release();
		this.imageUrls.clear();
		if (imageUrls != null) this.imageUrls.addAll(imageUrls);
		// Dots are built before the copies are added, so there is one dot per real image.
		refreshIndicators();

		if (this.imageUrls.size() > 1) {
			String preUrl = this.imageUrls.get(this.imageUrls.size() - 1);
			String lastUrl = this.imageUrls.get(0);
			this.imageUrls.add(0, preUrl);
			this.imageUrls.add(lastUrl);
		}

		if (this.imageUrls.size() > 0) {
			adapter = new ImagePagerAdapter();
			viewPager.setAdapter(adapter);
			// Page 1 is the first real image; page 0 is the copy of the last.
			if (this.imageUrls.size() > 1) viewPager.setCurrentItem(1, false);
		} else {
			viewPager.setAdapter(null);
		}

		// A single image is not padded and never autoplays.
		if (this.imageUrls.size() > 1) autoPlayHandler.startAutoPlay();
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void release() {
		if (adapter != null) {
			adapter.recycleViews();
			adapter = null;
		}
		autoPlayHandler.stopAutoPlay();
	}

	private class ImagePagerAdapter extends PagerAdapter {
		/** 视图缓存列表 */
		private SparseArray<UrlImageView> viewCache = new SparseArray<UrlImageView>();

		@Override
		public int getCount() { return imageUrls.size(); }

		@Override
		public boolean isViewFromObject(View view, Object object) { return view == object; }

		@Override
		public Object instantiateItem(ViewGroup containter, final int position) {
			// Views are cached by position and kept after destroyItem. A page that comes back
			// reuses its view and click listener, and its URL is set again.
			UrlImageView view = viewCache.get(position);
			if (view == null) {
				view = new UrlImageView(getContext());
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				view.setBackgroundColor(ScreenUtil.getColor(getContext(), R.color.background_image_default));
				view.setDefaultResId(R.drawable.bg_carousel_default);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				viewCache.put(position, view);

				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (itemClickListener == null) return;

						// Same mapping as onPageSelected, so each copy reports the real image it
						// shows.
						if (imageUrls.size() == 1) itemClickListener.onItemClick(0);
						else if (position == 0) itemClickListener.onItemClick(imageUrls.size() - 1 - 2);
						else if (position == imageUrls.size() - 1) itemClickListener.onItemClick(0);
						else itemClickListener.onItemClick(position - 1);
					}
				});
			}
			view.setImageUrl(imageUrls.get(position));
			containter.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView(viewCache.get(position));
		}

		private void recycleViews() {
			for (int i = 0; i < viewCache.size(); i++) {
				int key = viewCache.keyAt(i);
				UrlImageView view = viewCache.get(key);
				if (view != null) view.sizeChanged();
			}
			viewCache.clear();
		}
	}

	@SuppressLint("HandlerLeak")
	private class AutoPlayHandler extends Handler {
		private boolean running = true;

		private Runnable scrollTask = new Runnable() {
			public void run() {
				int pos = viewPager.getCurrentItem();
				// Steps one page with animation and reposts itself. The copies let it pass the
				// last real image before the listener jumps back.
				viewPager.setCurrentItem(pos + 1, true);
				postDelayed(scrollTask, 3000);
			}
		};

		private void startAutoPlay() {
			if (running) {
				running = false;
				postDelayed(scrollTask, 3000);
			}
		}

		private void stopAutoPlay() {
			if (!running) {
				running = true;
				removeCallbacks(scrollTask);
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(int index);
	}
}
