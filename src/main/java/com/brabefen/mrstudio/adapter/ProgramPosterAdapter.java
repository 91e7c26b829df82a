/*
 * Binds programs to poster rows showing a cover, fee badge, name, host, summary, share and play
 * counts, and a status view chosen from program type and host online status. Text and divider
 * colors start black and switch to the default theme colors when refreshTheme runs, which notifies
 * the list so visible rows rebind. Cover views are tracked for recycleImages, which setPrograms
 * calls before replacing the data. Neither setPrograms nor appendPrograms notifies the list.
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
import com.brabefen.framework.util.ScreenUtil;

import java.util.ArrayList;

public class ProgramPosterAdapter extends BaseAdapter {

	private ArrayList<Program> programs = new ArrayList<Program>();
	private ArrayList<LiveImageView> images = new ArrayList<LiveImageView>();
	private Context context;
	/**
	 * These colors are applied on every bind so that a theme change reaches recycled rows too.
	 */
	private int textColor;
	private int lineColor;
	
	public ProgramPosterAdapter(Context context) {
		this.context = context;
		this.textColor = ScreenUtil.getColor(this.context, R.color.black);
		this.lineColor = ScreenUtil.getColor(this.context, R.color.black);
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
		
		// The default image is set once at inflate, and recycled rows keep it.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.lv_program_item, null);
			LiveImageView imageView = (LiveImageView) convertView.findViewById(R.id.iv_poster);
			imageView.setDefaultImageResId(R.drawable.bg_program_default);
			
			if (!images.contains(imageView)) {
				images.add(imageView);
			}
		}
		
		LiveImageView imageView = (LiveImageView) convertView.findViewById(R.id.iv_poster);
		ImageView feeView = (ImageView) convertView.findViewById(R.id.iv_fee);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
		nameView.setTextColor(textColor);
		TextView hostNameView = (TextView) convertView.findViewById(R.id.tv_host_name);
		hostNameView.setTextColor(textColor);
		TextView introView = (TextView) convertView.findViewById(R.id.tv_introduction);
		StatusView statusView = (StatusView) convertView.findViewById(R.id.sv_status);
		statusView.setTextSize(12.0F);
		View lineView = convertView.findViewById(R.id.v_line);
		lineView.setBackgroundColor(lineColor);
		
		TextView playCountView = (TextView) convertView.findViewById(R.id.tv_play_count);
		TextView shareCountView = (TextView) convertView.findViewById(R.id.tv_share_count);
		
		imageView.setImageUrl(program.getCoverUrl());
		nameView.setText(program.getProgramName());
		hostNameView.setText(program.getHostName());
		introView.setText(program.getSummary());
		// Concatenating with "" passes a string, because TextView.setText with an int treats it as
		// a resource id.
		shareCountView.setText(program.getShareCount() + "");
		
		// Recorded programs (type 1) get status 0 and the play count. Other programs show the
		// online number, with host status "1" mapped to 1, "0" to 2 and "-1" to 4. Any other value
		// leaves the status view as the recycled row last set it.
		if (program.getType() == 1) { // 录节目
			statusView.setStatus(0);
			playCountView.setText(program.getPlayCount()+"");
		} else { // 直播节目
			playCountView.setText(program.getOnlineNumber());
			String hostOnlineStatus = program.getHostOnlineStatus();
			if ("1".equals(hostOnlineStatus)) {
				statusView.setStatus(1);
			} else if ("0".equals(hostOnlineStatus)) {
				statusView.setStatus(2);
			} else if ("-1".equals(hostOnlineStatus)) {
				statusView.setStatus(4);
			}
		}
		
		// Both branches set visibility because rows are reused.
		if (program.isFee()) {
			feeView.setVisibility(View.VISIBLE);
		} else {
			feeView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public void setPrograms(ArrayList<Program> programs) {
		recycleImages();
		this.programs.clear();
		if (programs != null) {
			this.programs.addAll(programs);
		}
	}
	
	/**
	 * Adds rows without recycling images; a null list adds nothing.
	 */
	public void appendPrograms(ArrayList<Program> programs) {
		if (programs != null) {
			this.programs.addAll(programs);
		}
	}
	
	public void refreshTheme() {
		this.textColor = ScreenUtil.getColor(context, R.color.font_default);
		this.lineColor = ScreenUtil.getColor(context, R.color.line_default);
		notifyDataSetChanged();
	}
	
	public void recycleImages() {
		for (LiveImageView iv : images) {
			iv.sizeChanged();
		}
	}
}
