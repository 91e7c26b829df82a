/*
 * Extends the tinyframework pull list so that every instance gets a pull header with a loading
 * arrow when it is built, and a footer of the same style on request. Each constructor runs setup,
 * which runs init, and the remove methods pass null to the model setters.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.tinyframework.widget.pull.BottomPullView;
import com.brabefen.tinyframework.widget.pull.TopPullView;

public class PullListView extends com.brabefen.tinyframework.widget.PullListView {


    public PullListView(Context context) {
        super(context);
        setup();
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Setup only calls init. Because init skips the work when a header already exists, calling
     * init again after clearHeader builds a fresh header, and calling it otherwise changes
     * nothing.
     */
    private void setup() {
        init();
    }

    public void init() {
        if (getHeaderModel() == null) {
            // This converts 50 density-independent pixels to pixels. For example, a density of 3.0
            // gives 150, and the cast truncates any fraction.
            int iconSize = (int) (ScreenUtil.getDensity(getContext()) * 50.0F);
            TopPullView headerView = new TopPullView(getContext());
            headerView.setArrowResource(R.drawable.ic_loading);
            headerView.setArrowSize(iconSize, iconSize);
            setHeaderModel(headerView);
        }
    }

    /**
     * The constructors never make a footer, so callers that want pull-up loading must call this.
     * The null check keeps an existing footer when the method is called twice.
     */
    public void setupFooter() {
        if (getFooterModel() == null) {
            int iconSize = (int) (ScreenUtil.getDensity(getContext()) * 50.0F);
            BottomPullView footerView = new BottomPullView(getContext());
            footerView.setArrowResource(R.drawable.ic_loading);
            footerView.setArrowSize(iconSize, iconSize);
            setFooterModel(footerView);
        }
    }

    public void clearHeader() {
        setHeaderModel(null);
    }

    public void clearFooter() {
        setFooterModel(null);
    }

}
