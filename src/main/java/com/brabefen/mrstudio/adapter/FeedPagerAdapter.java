/*
 * Builds one pull-to-refresh page per Category; each page is a PullListView with an image carousel
 * header above a ClassifyAdapter list. Pages are created on the first instantiateItem and cached
 * in SparseArrays keyed by position. A slider loader and a programs loader are cached the same
 * way, and their callbacks find the page's views by that position. Loaded carousel entries are
 * kept per page, so a tap can open a web page or a program detail screen. setItems starts over
 * through reset, which cancels loaders, releases carousels and recycles list adapters before
 * clearing every map.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity.ProgramDetailActivity;
import com.brabefen.mrstudio.activity.WebViewActivity;
import com.brabefen.mrstudio.api.CategoryProgramsLoader;
import com.brabefen.mrstudio.api.CategorySliderLoader;
import com.brabefen.mrstudio.model.Carousel;
import com.brabefen.mrstudio.model.Category;
import com.brabefen.mrstudio.model.Classify;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.widget.ImageCarouselView;
import com.brabefen.mrstudio.widget.PullListView;
import com.brabefen.tinyframework.widget.PullListView.OnCancelListener;
import com.brabefen.tinyframework.widget.PullListView.OnLoadListener;

import java.util.ArrayList;
import java.util.List;

public class FeedPagerAdapter extends PagerAdapter {

	private Context context = null;
	private List<Category> items = new ArrayList<Category>();
	/**
	 * All the per-page maps use the page position as their key, and reset empties them together.
	 */
	private SparseArray<PullListView> listViews = new SparseArray<PullListView>();
	private SparseArray<ImageCarouselView> carouselViews = new SparseArray<ImageCarouselView>();
	private SparseArray<ClassifyAdapter> listAdapters = new SparseArray<ClassifyAdapter>();
	/**
	 * Carousel entries of each page in display order, so a click index maps back to its entry.
	 */
	private SparseArray<List<Carousel>> messageLists = new SparseArray<List<Carousel>>();
	private SparseArray<CategorySliderLoader> carouselLoaders = new SparseArray<CategorySliderLoader>();
	private SparseArray<CategoryProgramsLoader> listLoaders = new SparseArray<CategoryProgramsLoader>();

	public FeedPagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		// A cached page is reused as is, so returning to a page neither rebuilds it nor fetches
		// again; destroyItem only detaches the view.
		PullListView listView = listViews.get(position);

		if (listView == null) {
			listView = createListView(position);
			listViews.put(position, listView);
			final ImageCarouselView carouselView = createCarouselView(position);
			carouselViews.put(position, carouselView);
			ClassifyAdapter listAdapter = new ClassifyAdapter(context);
			listAdapters.put(position, listAdapter);
			
			// The loaders are stored before the fetches start, because their callbacks look up the
			// page's views and adapter by position.
			CategorySliderLoader carouselLoader = createCarouselLoader(position);
			carouselLoaders.put(position, carouselLoader);
			CategoryProgramsLoader listLoader = createListLoader(position);
			listLoaders.put(position, listLoader);

			// The carousel is added as a header before setAdapter, and both fetches start right
			// after.
			listView.addHeaderView(carouselView);
			listView.setAdapter(listAdapter);

			Category category = items.get(position);
			carouselLoader.fetchCategorySliders(category.getId());
			listLoader.fetchCategoryPrograms(category.getId());
		}
		
		container.addView(listView);
		return listView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private PullListView createListView(final int position) {
		PullListView listView = new PullListView(context);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		listView.setLayoutParams(params);
		listView.setOnLoadListener(new OnLoadListener() {
			@Override
			public void onLoad(int pageIndex) {
				// Pull to refresh repeats both fetches for this page. After reset the loaders may
				// be gone, or the position may exceed the new item count, and then nothing is
				// fetched.
				CategorySliderLoader carouselLoader = carouselLoaders.get(position);
				CategoryProgramsLoader listLoader = listLoaders.get(position);
				if (position <= items.size() - 1 && carouselLoader != null && listLoader != null) {
					Category category = items.get(position);
					carouselLoader.fetchCategorySliders(category.getId());
					listLoader.fetchCategoryPrograms(category.getId());
				}
			}
		});
		listView.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(int pageIndex) {
				// Cancelling a pull stops both loaders of this page.
				CategorySliderLoader carouselLoader = carouselLoaders.get(position);
				CategoryProgramsLoader listLoader = listLoaders.get(position);
				if (carouselLoader != null && listLoader != null) {
					carouselLoader.cancel();
					listLoader.cancel();
				}
			}
		});
		return listView;
	}

	private ImageCarouselView createCarouselView(final int position) {
		final ImageCarouselView carouselView = new ImageCarouselView(context);
		AbsListView.LayoutParams carouselParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		carouselView.setLayoutParams(carouselParams);
		// Setting the height waits for the first pre-draw that has a real width: a width of 360
		// gives a height of 144. The listener removes itself once the height is set, and returning
		// true lets the frame draw.
		carouselView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// 轮播图高度为宽度的2/5
				int width = carouselView.getWidth();
				if (width > 0) {
					carouselView.getLayoutParams().height = width * 2 / 5;
					carouselView.requestLayout();
					carouselView.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				return true;
			}
		});
		carouselView.setOnItemClickListener(new ImageCarouselView.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				// An entry with no value shows a toast. Type 0 opens the value as a URL with the
				// entry's title, and any other type passes the value as the program id.
				Carousel message = messageLists.get(position).get(index);

				if (message.getValue() == null) {
					ToastHelper.showMessage(R.string.resource_not_exist);
				} else if (message.getType() == 0) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra(WebViewActivity.EXTRA_TITLE, message.getTitle());
					intent.putExtra(WebViewActivity.EXTRA_URL, message.getValue());
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, ProgramDetailActivity.class);
					intent.putExtra("programId", message.getValue());
					context.startActivity(intent);
				}
			}
		});

		return carouselView;
	}

	private CategorySliderLoader createCarouselLoader(final int position) {
		return new CategorySliderLoader(context) {
			@Override
			protected void onSuccess(List<Carousel> messages, String message) {
				// Stores the entries for click lookup and shows their image URLs in order; a null
				// list clears the carousel.
				messageLists.put(position, messages);
				ImageCarouselView imageCarouselView = carouselViews.get(position);
				if (messages != null) {
					List<String> imageUrls = new ArrayList<String>();
					for (Carousel carousel : messages) {
						imageUrls.add(carousel.getImageUrl());
					}
					imageCarouselView.setImageUrls(imageUrls);
				} else {
					imageCarouselView.setImageUrls(null);
				}
			}

			@Override
			protected void onError(int code, String message) {
			}
		};
	}

	private CategoryProgramsLoader createListLoader(final int position) {
		return new CategoryProgramsLoader(context) {
			@Override
			protected void onSuccess(List<Classify> classifies, String message) {
				// Ends the pull as successful before filling the list; an error ends it as failed
				// and shows a network toast.
				listViews.get(position).finishPulling(true);
				listAdapters.get(position).setClassifies(classifies);
			}

			@Override
			protected void onError(int code, String message) {
				listViews.get(position).finishPulling(false);
				ToastHelper.showMessage(R.string.network_error);
			}
		};
	}

	/**
	 * Replaces the categories after a full reset; null leaves the adapter empty. It does not call
	 * notifyDataSetChanged.
	 */
	public void setItems(List<Category> items) {
		reset();
		if (items != null) {
			this.items.addAll(items);
		}
	}

	/**
	 * Clears the page list and the cached list views, releases each carousel and recycles each
	 * list adapter. It then drops the stored carousel entries and cancels both loaders of every
	 * page.
	 */
	public void reset() {
		items.clear();
		listViews.clear();

		for (int i = 0; i < carouselViews.size(); i++) {
			int key = carouselViews.keyAt(i);
			ImageCarouselView view = carouselViews.get(key);
			if (view != null) {
				view.release();
			}
		}
		carouselViews.clear();

		for (int i = 0; i < listAdapters.size(); i++) {
			int key = listAdapters.keyAt(i);
			ClassifyAdapter adapter = listAdapters.get(key);
			if (adapter != null) {
				adapter.recycle();
			}
		}
		listAdapters.clear();

		messageLists.clear();

		for (int i = 0; i < carouselLoaders.size(); i++) {
			int key = carouselLoaders.keyAt(i);
			CategorySliderLoader loader = carouselLoaders.get(key);
			if (loader != null) {
				loader.cancel();
			}
		}
		carouselLoaders.clear();

		for (int i = 0; i < listLoaders.size(); i++) {
			int key = listLoaders.keyAt(i);
			CategoryProgramsLoader loader = listLoaders.get(key);
			if (loader != null) {
				loader.cancel();
			}
		}
		listLoaders.clear();
	}
}
