/*
 * Binds Program objects to lv_more_programs_item rows showing poster, program name, host name and
 * summary. A ProgramHolder kept in each row's tag means view lookups happen once per inflation.
 * setPrograms replaces the data and appendPrograms extends it, and neither notifies the list. Each
 * inflated row's poster view is also kept for recycleImages, which calls sizeChanged on all of
 * them.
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

public class MoreProgramsAdapter extends BaseAdapter {
    private ArrayList<Program> programs = new ArrayList<Program>();
    private Context context = null;

    // images
    private ArrayList<LiveImageView> liveImages = new ArrayList<LiveImageView>();

    public MoreProgramsAdapter(Context context) {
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
        ProgramHolder holder;
        // Only a newly inflated row gets its default poster image and is added to liveImages. The
        // contains check keeps each view in the list once.
        if (convertView == null) {
            holder = new ProgramHolder();
            convertView = View.inflate(context, R.layout.lv_more_programs_item, null);

            // init holders
            holder.posterView = (LiveImageView)convertView.findViewById(R.id.iv_content);
            holder.posterView.setDefaultImageResId(R.drawable.bg_program_default);
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_program_name);
            holder.hostView = (TextView)convertView.findViewById(R.id.tv_host_name);
            holder.summaryView = (TextView)convertView.findViewById(R.id.tv_summary);
            convertView.setTag(holder);
            if (!liveImages.contains(holder.posterView))
                liveImages.add(holder.posterView);
        } else {
            // A reused row takes its holder from the tag, and its fields are then rebound below
            // just like a new row's.
            holder = (ProgramHolder)convertView.getTag();
        }

        // recycle holders
        holder.hostView.setText(program.getHostName());
        holder.nameView.setText(program.getProgramName());
        holder.summaryView.setText(program.getSummary());
        holder.posterView.setImageUrl(program.getCoverUrl());
        return convertView;
    }

    // ///////////set data func
    public void setPrograms(ArrayList<Program> programs) {
        // Clears, then copies, so the adapter keeps its own list. A null argument leaves it empty.
        this.programs.clear();
        if (programs != null)
            this.programs.addAll(programs);
    }

    // ///////////add data func
    public void appendPrograms(ArrayList<Program> programs) {
        // Null is ignored. Non-null programs are added after the current ones, so positions of
        // existing rows do not change.
        if (programs != null)
            this.programs.addAll(programs);
    }

    public void recycleImages() {
        for (int i = 0; i < liveImages.size(); i++) {
            liveImages.get(i).sizeChanged();
        }
    }

    class ProgramHolder {
        public LiveImageView posterView;
        public TextView nameView;
        public TextView hostView;
        public TextView summaryView;
    }
}
