/*
 * Binds programs to rows showing a cover image, program name, host name and summary, and keeps
 * each cover view so recycleImages can call sizeChanged on them. setPrograms and appendPrograms
 * change the data without notifying, so callers must call notifyDataSetChanged afterwards.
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

public class ProgramListAdapter extends BaseAdapter {

	private ArrayList<Program> programs = new ArrayList<Program>();
	private ArrayList<LiveImageView> images = new ArrayList<LiveImageView>();
	private Context context;
	
	public ProgramListAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return programs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Program at that position; ids are simply the position.
		return programs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The program is read before any inflating, so an out-of-range position fails before any
		// view work is done.
		Program program = programs.get(position);
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.lv_program_item, null);
			LiveImageView imageView = (LiveImageView) convertView.findViewById(R.id.iv_content);
			imageView.setDefaultImageResId(R.drawable.bg_program_default);
			// The contains check keeps each cover view in the list at most once.
			if (!images.contains(imageView)) {
				images.add(imageView);
			}
		}
		
		LiveImageView imageView = (LiveImageView) convertView.findViewById(R.id.iv_content);
		TextView programNameView = (TextView) convertView.findViewById(R.id.tv_program_name);
		TextView hostNameView = (TextView) convertView.findViewById(R.id.tv_host_name);
		TextView introView = (TextView) convertView.findViewById(R.id.tv_introduction);
		
		imageView.setImageUrl(program.getCoverUrl());
		programNameView.setText(program.getProgramName());
		hostNameView.setText(program.getHostName());
		introView.setText(program.getSummary());
		
		return convertView;
	}

	/**
	 * Replaces the rows without recycling images; a null list leaves the adapter empty.
	 */
	public void setPrograms(ArrayList<Program> programs) {
		this.programs.clear();
		if (programs != null) {
			this.programs.addAll(programs);
		}
	}
	
	/**
	 * A null list adds nothing.
	 */
	public void appendPrograms(ArrayList<Program> programs) {
		if (programs != null) {
			this.programs.addAll(programs);
		}
	}
	
	/**
	 * Goes over every cover view ever inflated, including ones not on screen now.
	 */
	public void recycleImages() {
		for (int i = 0; i < images.size(); i++) {
			images.get(i).sizeChanged();
		}
	}
}
