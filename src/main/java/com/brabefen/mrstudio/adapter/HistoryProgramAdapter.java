/*
 * Binds a list of Program objects to rows built from fragment_history_program, showing each
 * program's cover, name, host name and summary. Callers hand data in through setPrograms, which
 * replaces the list and first runs recycleImages over every cover view the adapter has inflated.
 * The list view then pulls rows through getView. Changes only show after the caller notifies the
 * list, since setPrograms does not.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.widget.LiveImageView;

import java.util.ArrayList;

/**
 * 历史节目列表Adapter
 */
public class HistoryProgramAdapter extends BaseAdapter {
    private Context context = null;
    // adapter数据对象列表
    private ArrayList<Program> programs = new ArrayList<Program>();
    /**
     * Cover views from every row getView has inflated, kept so recycleImages can reach them. The
     * contains check stops one view being added twice.
     */
    private ArrayList<LiveImageView> liveImages = new ArrayList<LiveImageView>();

    public HistoryProgramAdapter(Context context) {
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Program program = programs.get(position);

        // Only a fresh row gets its default cover and is registered. A reused convertView already
        // has both, and only its content below is rewritten.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fragment_history_program, null);
            LiveImageView imgView = (LiveImageView)convertView.findViewById(R.id.iv_content);
            imgView.setDefaultImageResId(R.drawable.bg_program_default);
            if (!liveImages.contains(imgView))
                liveImages.add(imgView);
        }

        LiveImageView coverView = (LiveImageView)convertView.findViewById(R.id.iv_content);
        TextView nameView = (TextView)convertView.findViewById(R.id.tv_program_name);
        TextView hoseNameView = (TextView)convertView.findViewById(R.id.tv_host_name);
        TextView summaryView = (TextView)convertView.findViewById(R.id.tv_introduction);
        coverView.setImageUrl(program.getCoverUrl());
        nameView.setText(program.getProgramName());
        hoseNameView.setText(program.getHostName());
        summaryView.setText(program.getSummary());

        return convertView;
    }

    // ///////////////////// set data func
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
