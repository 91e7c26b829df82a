/*
 * Shows a ranked fan list: each User row gets an avatar, nickname and point score. The first three
 * positions get medal images, and later ones show their rank number. setFans replaces the data,
 * and recycleImages calls sizeChanged on every avatar view the adapter has inflated. Rows are
 * reported as disabled, so the list treats them as display only.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.widget.LiveImageView;

import java.util.ArrayList;

public class HostFansAdapter extends BaseAdapter {
    private Context context = null;
    private ArrayList<User> fans = new ArrayList<User>();
    /**
     * Avatar views of every inflated row, gathered once per inflation for recycleImages.
     */
    private ArrayList<LiveImageView> liveImages = new ArrayList<LiveImageView>();

    public HostFansAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return fans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User fan = fans.get(position);
        // Avatar setup (default image, 60 by 60 request size, radius 20 on both axes) happens once
        // per inflated row, because reused rows keep it.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.lv_host_fans_item, null);

            LiveImageView liveImg = (LiveImageView)convertView
                    .findViewById(R.id.iv_header);
            liveImg.setDefaultImageResId(R.drawable.ic_header_default);
            liveImg.setRequestSize(60, 60);
            liveImg.setRadius(20.0f, 20.0f);
            if(!liveImages.contains(liveImg)) liveImages.add(liveImg);
        }
        LiveImageView headIcon = (LiveImageView)convertView.findViewById(R.id.iv_header);
        TextView name = (TextView)convertView.findViewById(R.id.tv_name);
        TextView score = (TextView)convertView.findViewById(R.id.tv_point);
        ImageView rankImg = (ImageView)convertView.findViewById(R.id.iv_rank);
        TextView rankTxt = (TextView)convertView.findViewById(R.id.tv_rank);

        headIcon.setImageUrl(fan.getHeaderUrl());
        name.setText(fan.getNickName());
        // Concatenating with an empty string turns the point value into text for setText.
        score.setText(fan.getPoint() + "");

        // Each branch sets both the medal image and the rank text visibility, because a reused row
        // may still show the other state. Position 3, for example, hides the medal and shows "4".
        if (position == 0) {
            rankImg.setVisibility(View.VISIBLE);
            rankImg.setImageResource(R.drawable.ic_first);
            rankTxt.setVisibility(View.GONE);
        } else if (position == 1) {
            rankImg.setVisibility(View.VISIBLE);
            rankImg.setImageResource(R.drawable.ic_second);
            rankTxt.setVisibility(View.GONE);
        } else if (position == 2) {
            rankImg.setVisibility(View.VISIBLE);
            rankImg.setImageResource(R.drawable.ic_third);
            rankTxt.setVisibility(View.GONE);
        } else {
            rankImg.setVisibility(View.GONE);
            rankTxt.setVisibility(View.VISIBLE);
            rankTxt.setText((position + 1) + "");
        }
        return convertView;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // The result of the super call is discarded, and returning false marks every row disabled.
        super.isEnabled(position);
        return false;
    }

    // //////////// set data
    public void setFans(ArrayList<User> fans) {
        this.fans.clear();
        if (fans != null)
            this.fans.addAll(fans);
    }
    
    public void recycleImages() {
        for (int i = 0; i < liveImages.size(); i++) {
            liveImages.get(i).sizeChanged();
        }
    }
}
