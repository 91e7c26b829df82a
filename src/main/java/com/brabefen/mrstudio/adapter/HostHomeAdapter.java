/*
 * Binds Program objects to host home rows: poster, name, summary, a StatusView state and a fee
 * badge. setPrograms clears the list, runs recycleImages over every inflated poster view and loads
 * the new data; the caller must then notify the list. The poster's default image is set once when
 * a row is inflated, and all other fields are rebound on every call to getView.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.widget.LiveImageView;
import com.brabefen.mrstudio.widget.StatusView;

import java.util.ArrayList;

public class HostHomeAdapter extends BaseAdapter {
    private Context context = null;
    // adapter数据列表对象
    private ArrayList<Program> programs = new ArrayList<Program>();
    /**
     * Poster views from every inflated row, each added once, for recycleImages.
     */
    private ArrayList<LiveImageView> liveImages = new ArrayList<LiveImageView>();

    public HostHomeAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public Object getItem(int position) {
        return programs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Program program = programs.get(position);

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_host_home_item, null);
            LiveImageView imgView = (LiveImageView)convertView.findViewById(R.id.iv_poster);
            imgView.setDefaultImageResId(R.drawable.bg_program_default);
            if (!liveImages.contains(imgView))
                liveImages.add(imgView);
        }
        LiveImageView posterView = (LiveImageView)convertView.findViewById(R.id.iv_poster);
        ImageView feeView = (ImageView)convertView.findViewById(R.id.iv_fee);
        TextView nameView = (TextView)convertView.findViewById(R.id.tv_name);
        TextView summaryView = (TextView)convertView.findViewById(R.id.tv_introduction);
        StatusView statusView = (StatusView)convertView.findViewById(R.id.sv_status);
        statusView.setTextSize(12f);
        posterView.setImageUrl(program.getCoverUrl());
        nameView.setText(program.getProgramName());
        summaryView.setText(program.getSummary());
        // Type 1 programs always map to status 0. For other types, the host online string picks
        // the state: "1" gives 1, "0" gives 2 and "-1" gives 4. Any other value, null included,
        // skips setStatus, so a reused row keeps whatever status it last showed.
        if (program.getType() == 1) {
            statusView.setStatus(0);
        } else {
            String onlineStatus = program.getHostOnlineStatus();
            if ("1".equals(onlineStatus)) {
                statusView.setStatus(1);
            } else if ("0".equals(onlineStatus)) {
                statusView.setStatus(2);
            } else if ("-1".equals(onlineStatus)) {
                statusView.setStatus(4);
            }
        }
        // Both visibility states are set so a recycled row does not keep the previous program's
        // fee badge.
        if (program.isFee()) {
            feeView.setVisibility(View.VISIBLE);
        } else {
            feeView.setVisibility(View.GONE);
        }

        return convertView;
    }

    // set data
    public void setPrograms(ArrayList<Program> programs) {
        this.programs.clear();
        recycleImages();
        if (programs != null)
            this.programs.addAll(programs);
    }

    public void recycleImages() {
        for (int i = 0; i < liveImages.size(); i++) {
            liveImages.get(i).sizeChanged();
        }
    }
}
