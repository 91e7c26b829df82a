/*
 * Wraps a row's root view for RecyclerView and caches child lookups by id, so repeated findView
 * calls skip searching the view tree. The text, colour, click and background helpers all go
 * through that cache. Instances come only from create or wrap, because the constructor is private.
 */
package com.brabefen.mrstudio.adapter.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private SparseArray<View> views;

    private ItemViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        this.views = new SparseArray<>();
    }
    public static ItemViewHolder create(Context context,int layoutId,ViewGroup parent) {
        // Passing parent with attach=false gives the row the parent's layout params without adding
        // it.
        View v = LayoutInflater.from(context).inflate(layoutId,parent,false);
        ItemViewHolder holder = new ItemViewHolder(v);
        return holder;
    }
    public static ItemViewHolder wrap(View itemView) {
        ItemViewHolder holder = new ItemViewHolder(itemView);
        return holder;
    }
    public <T extends View> T findView(int viewId) {
        View v = views.get(viewId);
        // A missing id stores null, which reads back as null, so it is searched again next time.
        // The cast is unchecked: asking for the wrong type fails in the caller.
        if (v == null) {
            v = rootView.findViewById(viewId);
            views.put(viewId,v);
        }
        return (T)v;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Returns the second child only when the root has exactly two children, otherwise null. The
     * root must be a ViewGroup.
     */
    public View getSubView() {
        ViewGroup vg = (ViewGroup)rootView;
        View v = vg.getChildCount()==2 ? vg.getChildAt(1) : null;
        return v;
    }

    public void setText(int tvId,String text) {
        TextView tv = findView(tvId);
        tv.setText(text);
    }

    public void setTextRes(int tvId,int resId) {
        TextView tv = findView(tvId);
        tv.setText(resId);
    }

    public void setTextColor(int tvId,int color) {
        TextView tv = findView(tvId);
        tv.setTextColor(color);
    }

    public void setOnClick(int viewId,View.OnClickListener listener) {
        findView(viewId).setOnClickListener(listener);
    }

    public void setBackgroundRes(int viewId,int resId) {
        findView(viewId).setBackgroundResource(resId);
    }

    public void setBackgroundColor(int viewId,int color) {
        findView(viewId).setBackgroundColor(color);
    }
}
