/*
 * Adapter for a list of activities. Each row view is inflated once and then recycled. Its
 * LiveImageView gets a default image and a 360 by 150 request size and is remembered in images.
 * getView binds the item's image URL and title, plus a click listener that opens
 * ActivityWebActivity with the item. setItems copies the given list into the adapter's own list,
 * and releaseImages goes through every image view made so far.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity.ActivityWebActivity;
import com.brabefen.mrstudio.model.Activity2;
import com.brabefen.mrstudio.widget.LiveImageView;

import java.util.ArrayList;

/**
 * 活动列表：each row shows an activity's banner image and title, and a tap opens its page in
 * ActivityWebActivity.
 */
public class BannerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Activity2> items = new ArrayList<Activity2>();
    /**
     * Grows by one for each inflated row, so it holds every banner image view the list has
     * created.
     */
    private ArrayList<LiveImageView> images = new ArrayList<LiveImageView>();

    public BannerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow the current order and change after
        // setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Activity2 item = items.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.lv_banner_item, null);
            LiveImageView ivBanner = (LiveImageView) convertView.findViewById(R.id.iv_banner);
            ivBanner.setDefaultImageResId(R.drawable.bg_program_default);
            ivBanner.setRequestSize(360, 150);
            images.add(ivBanner);
        }
        // Looked up again on every call, so recycled rows are bound to their new item as well.
        LiveImageView ivBanner = (LiveImageView) convertView.findViewById(R.id.iv_banner);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        ivBanner.setImageUrl(item.getImageUrl());
        tvTitle.setText(item.getTitle());
        // The list sets no item click listener, so the row opens the page itself.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityWebActivity.class);
                intent.putExtra(ActivityWebActivity.extraKey, item);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Replaces the list; null leaves it empty. The caller calls notifyDataSetChanged.
     */
    public void setItems(ArrayList<Activity2> items) {
        // The caller's list is copied, so later changes to it show only after setItems is called
        // again.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Stops the banner image loads.
     */
    public void releaseImages() {
        for (int i = 0; i < images.size(); i++) {
            images.get(i).sizeChanged();
        }
    }
}
