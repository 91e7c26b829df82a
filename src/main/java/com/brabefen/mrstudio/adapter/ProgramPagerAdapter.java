/*
 * Pages through a fixed list of views given to the constructor. instantiateItem adds the view at
 * the position and returns that view as the page key, which isViewFromObject matches by identity.
 * destroyItem removes the view at the same position.
 */
package com.brabefen.mrstudio.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ProgramPagerAdapter extends PagerAdapter {
    private ArrayList<View> views = null;

    public ProgramPagerAdapter() {
        super();
    }

    public ProgramPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
}
