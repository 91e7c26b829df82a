/*
 * Shows users as a ranked list: the row number is position plus one, and only the first ten rows
 * show a rank badge. Each header image created on inflation is kept in images, so recycle can call
 * sizeChanged on all of them.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.widget.FansRankView;
import com.brabefen.mrstudio.widget.LevelView;
import com.brabefen.mrstudio.widget.LiveImageView;
import com.brabefen.mrstudio.widget.NumberView;
import com.brabefen.mrstudio.util.AmountFormatter;

import java.util.ArrayList;

public class FansAdapter extends BaseAdapter {
    private ArrayList<User> users = new ArrayList<User>();
    private ArrayList<LiveImageView> images = new ArrayList<LiveImageView>();
    private Context context;

    public FansAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return users.size();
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
        User user = users.get(position);
        // Header setup runs once per inflated row and reused rows keep it, so images gains exactly
        // one entry per inflated row.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.lv_fans_item, null);
            LiveImageView ivHeader = (LiveImageView) convertView
                    .findViewById(R.id.iv_header);
            ivHeader.setDefaultImageResId(R.drawable.ic_header_default);
            // Radius 24 is half of the 48 request size on both axes.
            ivHeader.setRequestSize(48, 48);
            ivHeader.setRadius(24f, 24f);
            images.add(ivHeader);
        }

        LiveImageView ivHeader = (LiveImageView) convertView
                .findViewById(R.id.iv_header);
        NumberView nvNumber = (NumberView) convertView
                .findViewById(R.id.nv_number);
        FansRankView frvRank = (FansRankView) convertView
                .findViewById(R.id.frv_rank);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tvGold = (TextView) convertView.findViewById(R.id.tv_gold);
        LevelView lvLevel = (LevelView) convertView.findViewById(R.id.lv_level);

        ivHeader.setImageUrl(user.getHeaderUrl());
        tvName.setText(user.getNickName());
        tvGold.setText(AmountFormatter.format(user.getConsume()));
        lvLevel.setLevel(user.getLevel());
        nvNumber.setNumber(position + 1);

        // Positions 0 to 9 show ranks 1 to 10; later rows use INVISIBLE rather than GONE, so the
        // badge's space is kept.
        if (position < 10) {
            frvRank.setVisibility(View.VISIBLE);
            frvRank.setRank(position + 1);
        } else {
            frvRank.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Replaces the list but doesn't call notifyDataSetChanged; the caller must do that for the
     * change to show. Null leaves the list empty.
     */
    public void setUsers(ArrayList<User> users) {
        this.users.clear();
        if (users != null) {
            this.users.addAll(users);
        }
    }

    public void recycle() {
        // Leaves both images and users as they are; it only calls sizeChanged on each image.
        for (int i = 0; i < images.size(); i++) {
            images.get(i).sizeChanged();
        }
    }
}
