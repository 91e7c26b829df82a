/*
 * Fills list rows with a program's cover, name, host and summary, taken from an internal list that
 * setPrograms replaces. Each freshly inflated row's poster view is remembered in liveImageViews,
 * so releaseImages can call sizeChanged on every poster this adapter has created. setPrograms
 * calls releaseImages between clearing the old data and copying in the new.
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
 * 融媒视频播放详细列表适配器
 */
public class ProgramDetailAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter: setPrograms copies entries in rather than keeping the caller's list.
	 */
	private ArrayList<Program> programs = new ArrayList<Program>();
	/**
	 * Holds every poster view inflated so far, including ones in recycled rows; it only grows.
	 */
	private ArrayList<LiveImageView> liveImageViews = new ArrayList<LiveImageView>();
	private Context context;
	
	public ProgramDetailAdapter(Context context) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Program program = programs.get(position);
		if (convertView == null) {
			// Only new rows get the default image here, because a recycled row already carries it.
			convertView = View.inflate(context, R.layout.activity_program_detail_item, null);
			LiveImageView posterView = (LiveImageView)convertView.findViewById(R.id.iv_content);
			posterView.setDefaultImageResId(R.drawable.bg_program_default);
			if (!liveImageViews.contains(posterView)) {
				liveImageViews.add(posterView);
			}
		}
		
		// Looked up again so the same binding code serves both fresh and recycled rows.
		LiveImageView posterView = (LiveImageView)convertView.findViewById(R.id.iv_content);
		TextView programNameView =  (TextView)convertView.findViewById(R.id.tv_program_name);
		TextView hostNameView = (TextView)convertView.findViewById(R.id.tv_host_name);
		TextView introductionView = (TextView)convertView.findViewById(R.id.tv_introduction);
		
		posterView.setImageUrl(program.getCoverUrl());
		programNameView.setText(program.getProgramName());
		hostNameView.setText(program.getHostName());
		introductionView.setText(program.getSummary());
		
		return convertView;
	}
	
	/**
	 * A null argument leaves the list empty; no notifyDataSetChanged is sent, so the caller must
	 * trigger the redraw.
	 */
	public void setPrograms(ArrayList<Program> programs) {
		this.programs.clear();
		releaseImages();
		if (programs != null) {
			this.programs.addAll(programs);
		}
	}
	
	public void releaseImages() {
		for (int i = 0; i < liveImageViews.size(); i++) {
			LiveImageView liveImageView = liveImageViews.get(i);
			liveImageView.sizeChanged();
		}
	}
}
