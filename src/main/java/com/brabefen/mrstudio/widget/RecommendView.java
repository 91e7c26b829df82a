/*
 * Shows recommended programs in a pull list whose header is an image carousel of slides. It loads
 * the slides and the first page once the view has a width greater than zero, then loads further
 * pages on pull-up and starts again from page one on pull-down. Tapping a slide opens a web page
 * or a program detail screen. The page counter and the slide list are shared between the request
 * callbacks, the listeners and the click handler.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.adapter.ProgramListAdapter2;
import com.brabefen.mrstudio.activity.ProgramDetailActivity;
import com.brabefen.mrstudio.activity.WebViewActivity;
import com.brabefen.mrstudio.api.RecommendationRequest;
import com.brabefen.mrstudio.api.SliderListRequest;
import com.brabefen.mrstudio.model.Carousel;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.framework.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class RecommendView extends RelativeLayout {
    private PullListView listView;
    private ImageCarouselView carousel;
    private ProgramListAdapter2 adapter;
    private RecommendationRequest listLoader;
    private SliderListRequest carouselLoader;
    /**
     * This counts the pages loaded since the last reset. Each non-null result adds one, and a
     * pull-down sets it back to 0, so a result that brings it to 1 replaces the list rather than
     * appending to it.
     */
    private int page = 0;
    /**
     * These are the slides currently shown. Carousel click positions index into this list, so it
     * must stay in the same order as the image URLs passed to the carousel.
     */
    private List<Carousel> items = new ArrayList<Carousel>();
    private RefreshListener refreshListener;

    public interface RefreshListener{
        void onRefresh();
    }

    public RecommendView(Context context) {
        super(context);
        init();
    }

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecommendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The order matters: the loaders' callbacks and the pre-draw trigger use listView, adapter and
     * carousel, so those must exist first.
     */
    private void init() {
        initListView();
        initListLoader();
        initCarouselLoader();
        initLoadOnLayout();
    }

    private void initCarouselLoader() {
        carouselLoader = new SliderListRequest(getContext()) {
            @Override
            protected void onSlidersLoaded(List<Carousel> slideModel, String msg) {
                setCarousels(slideModel);
            }

            @Override
            protected void onError(int code, String msg) {
            }
        };
    }

    /**
     * The first load waits until layout gives a real width. The listener removes itself so the
     * load runs only once, and it returns true so that drawing goes on. Because page is still 0,
     * the page-1 result counts as the first page and replaces the list.
     */
    private void initLoadOnLayout() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Logger.debug("width: " + getWidth());
                if (getWidth() > 0) {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    carouselLoader.loadSliders();
                    if(refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                    listLoader.loadRecommendations(1);
                }
                return true;
            }
        });
    }

    private void initListLoader() {
        listLoader = new RecommendationRequest(getContext()) {
            @Override
            protected void onRecommendations(List<Program> recommendationPrograms, String msg) {
                // A null list ends the pull and shows a "no more data" toast without moving page,
                // so the next pull-up asks for the same page again.
                listView.finishPulling(true);
                if (recommendationPrograms == null) {
                    ToastHelper.showMessage(R.string.data_no_more);
                } else {
                    // Example: with page at 0, the first result makes page 1 and calls
                    // setPrograms. The next pull-up requests page 2, and its result makes page 2
                    // and calls addPrograms.
                    page++;
                    if (page == 1) {
                        adapter.setPrograms(recommendationPrograms);
                    } else {
                        adapter.addPrograms(recommendationPrograms);
                    }
                }
            }

            @Override
            protected void onError(int code, String msg) {
                // Page is left unchanged on error, so a retry asks for the same page.
                listView.finishPulling(false);
                ToastHelper.showMessage(msg);
            }
        };
    }

    private void initListView() {
        listView = new PullListView(getContext());
        listView.setupFooter();
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(OVER_SCROLL_NEVER);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        listView.setLayoutParams(layoutParams);
        listView.setOnLoadListener(new com.brabefen.tinyframework.widget.PullListView.OnLoadListener() {
            @Override
            public void onLoad(int way) {
                // A way of 1 is handled as a refresh: it resets paging and reloads the slides. Any
                // other value just requests the next page.
                if (way == 1) {
                    page = 0;
                    carouselLoader.loadSliders();
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                // Example: right after a refresh, page is 0, so this requests page 1.
                listLoader.loadRecommendations((page + 1));
            }
        });
        adapter = new ProgramListAdapter2(getContext());
        listView.setAdapter(adapter);
        addView(listView);

        initCarousel();
    }

    private void initCarousel() {
        carousel = new ImageCarouselView(getContext());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        carousel.setLayoutParams(layoutParams);
        carousel.setOnItemClickListener(new ImageCarouselView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position comes from the carousel, and the carousel's images were built from
                // items in this order by setCarousels.
                Carousel carousel = items.get(position);
                // A slide with a null value only shows a toast. Type 0 opens its value as a URL in
                // the web view, and any other type treats the trimmed value as a program id.
                if(carousel.getValue() == null){
                    ToastHelper.showMessage("资源不存在");
                }else if(carousel.getType()==0){
                    Intent intent = new Intent(getContext(),WebViewActivity.class);
                    intent.putExtra(WebViewActivity.EXTRA_TITLE,carousel.getTitle());
                    intent.putExtra(WebViewActivity.EXTRA_URL, carousel.getValue());
                    getContext().startActivity(intent);
                }else{
                    Intent intent = new Intent(getContext(), ProgramDetailActivity.class);
                    intent.putExtra("programId", carousel.getValue().trim());
                    getContext().startActivity(intent);
                }
            }
        });

        // Carousel height is 2/5 of the view width once the width is known
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Logger.debug("width: " + getWidth());
                if (getWidth() > 0) {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    // The multiplication comes first so that integer division keeps precision. A
                    // width of 1081 gives 2162 / 5 = 432, whereas width * (2 / 5) would always be
                    // 0.
                    carousel.getLayoutParams().height = getWidth() * 2 / 5;
                }
                return true;
            }
        });

        listView.addHeaderView(carousel);
    }

    /**
     * A null list clears the slides. The URL list is captured by the deferred listener, so images
     * are applied only once the view has a width greater than zero.
     */
    private void setCarousels(List<Carousel> slides) {
        items.clear();
        if(slides != null){
            items.addAll(slides);
        }
        final List<String> imageUrls = new ArrayList<String>();
        for (Carousel slide : items) {
            imageUrls.add(slide.getImageUrl());
        }
        if (getWidth() > 0) {
            carousel.setImageUrls(imageUrls);
        } else {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    Logger.debug("width: " + getWidth());
                    if (getWidth() > 0) {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        carousel.setImageUrls(imageUrls);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Releases the carousel, empties the list and cancels any request in flight. It starts no new
     * load and leaves page as it is.
     */
    public void refresh() {
        carousel.release();
        adapter.clear();
        listLoader.cancel();
        carouselLoader.cancel();
    }

    /**
     * The listener fires each time the slides are reloaded, which happens on the first layout and
     * on every pull-down.
     */
    public void setOnRefreshListener(RefreshListener listener)
    {
        this.refreshListener = listener;
    }
}
