/*
 * Pages through a list of guide images. Each page's view is built once, cached by position in
 * views with its image in images, and reused when the pager asks for that position again.
 * destroyItem only detaches the view from the container, so the cache keeps it. recycle calls
 * sizeChanged on every cached image.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.mrstudio.activity.WebViewActivity;
import com.brabefen.mrstudio.model.Guide;
import com.brabefen.mrstudio.widget.LiveImageView;

import java.util.ArrayList;

public class GuidePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<Guide> pages = new ArrayList<Guide>();
    private SparseArray<View> views = new SparseArray<View>();
    private SparseArray<LiveImageView> images = new SparseArray<LiveImageView>();
    private int pageWidth;
    private int pageHeight;

    public GuidePagerAdapter(Context context) {
        this.context = context;
        float density = ScreenUtil.getDensity(this.context);
        // Half the screen width in density-independent units, then a 16:9 portrait height; for
        // example, 1080 px at density 3 gives 360, so the width is 180 and the height 320.
        pageWidth = (int)(ScreenUtil.getScreenSize(this.context).x / density / 2);
        pageHeight = pageWidth * 16 / 9;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so identity decides the match.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Guide guide = pages.get(position);
        View view = views.get(position);
        if (view == null) {
            view = View.inflate(context, R.layout.activity_guide_page, null);
            LiveImageView imageView = (LiveImageView)view.findViewById(R.id.iv_content);
            imageView.setDefaultImageResId(R.drawable.bg_guide_default);
            imageView.setRequestSize(pageWidth, pageHeight);
            imageView.setImageUrl(guide.getImageUrl());
            // Only guides with a link become clickable; the link is passed as both the title and
            // the URL for WebViewActivity.
            if (guide.getLinkUrl() != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(context,
                                WebViewActivity.class);
                        intent.putExtra(WebViewActivity.EXTRA_TITLE,
                                guide.getLinkUrl());
                        intent.putExtra(WebViewActivity.EXTRA_URL,
                                guide.getLinkUrl());
                        context.startActivity(intent);
                    }
                });
            }

            images.put(position, imageView);
            views.put(position, view);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the cached view for this position; its cache entry stays for reuse.
        container.removeView(views.get(position));
    }

    public void setPages(ArrayList<Guide> pages) {
        // Keeps the caller's list itself rather than a copy, and neither clears the cached views
        // nor notifies.
        this.pages = pages;
    }

    public void recycle() {
        for (int i = 0; i < images.size(); i++) {
            int key = images.keyAt(i);
            images.get(key).sizeChanged();
        }
    }
}
