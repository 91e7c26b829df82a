/*
 * Binds feed rows showing host avatar, program name, poster, share count, summary, a watched or
 * watching status with a viewer count, and a fee badge. Tapping the poster opens
 * ProgramDetailActivity with the programId. Each inflated row registers its two image views in
 * imageViews, and clear() calls sizeChanged on all of them before emptying the data. setPrograms
 * replaces the data and addPrograms appends to it; both notify the list.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity.ProgramDetailActivity;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.widget.StatusView;
import com.brabefen.mrstudio.widget.UrlImageView;

import java.util.ArrayList;
import java.util.List;

public class ProgramListAdapter2 extends BaseAdapter {
	private Context context = null;
	/**
	 * Owned by the adapter; callers' lists are copied in, never kept.
	 */
	private List<Program> programs = new ArrayList<Program>();
	//保存图像控件
	private ArrayList<UrlImageView> imageViews = new ArrayList<UrlImageView>();
	public ProgramListAdapter2(Context context) {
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
		final Program program = programs.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.lv_program_item2, null);
			UrlImageView headerView = (UrlImageView)convertView.findViewById(R.id.uiv_header);
			headerView.setDefaultResId(R.drawable.ic_header_default);
			headerView.setRadius(24.0F, 24.0F);
			final UrlImageView posterView = (UrlImageView)convertView.findViewById(R.id.uiv_poster);
			posterView.setDefaultResId(R.drawable.bg_program_default);
			// Both image views are added once per inflated row, so this list grows with the number
			// of rows created, not with the data size.
			imageViews.add(headerView);
			imageViews.add(posterView);
			// 海报按16:9的比例设置高度
			posterView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {
					// Width is 0 until the view has been laid out, so the listener keeps waiting
					// until it can size the poster, then removes itself. Example: width 1080 gives
					// 1080*9 = 9720, then /16 = 607 after integer division; multiplying first
					// avoids losing precision.
					int width = posterView.getWidth();
					if (width > 0) {
						ViewGroup.LayoutParams params = posterView.getLayoutParams();
						int height = width * 9/16;
						params.height = height;
						posterView.requestLayout();
						posterView.getViewTreeObserver().removeOnPreDrawListener(this);
					}
					// Returning true lets the current frame draw anyway.
					return true;
				}
			});
		}
		
		UrlImageView headerView = (UrlImageView)convertView.findViewById(R.id.uiv_header);
		TextView hostNameView = (TextView)convertView.findViewById(R.id.tv_host_name);
		TextView programNameView = (TextView)convertView.findViewById(R.id.tv_program_name);
		TextView countView = (TextView)convertView.findViewById(R.id.tv_count);
		TextView statusText = (TextView)convertView.findViewById(R.id.tv_status);
		final UrlImageView posterView = (UrlImageView)convertView.findViewById(R.id.uiv_poster);
		StatusView statusView = (StatusView)convertView.findViewById(R.id.sv_status);
		ImageView feeView = (ImageView)convertView.findViewById(R.id.iv_fee);
		TextView shareCountView = (TextView)convertView.findViewById(R.id.tv_count_share);
		TextView summaryView = (TextView)convertView.findViewById(R.id.tv_summary);
		
		headerView.setImageUrl(program.getHostPic());
		hostNameView.setText(program.getHostName());
		programNameView.setText(program.getProgramName());
		posterView.setImageUrl(program.getCoverUrl());
		shareCountView.setText(program.getShareCount() + "");
		summaryView.setText(program.getSummary());
		
		// Type 1 shows "看过" with the play count and status 0. Any other type shows "在看" with the
		// online count, using status 1 when hostOnlineStatus is exactly "1" and status 2
		// otherwise, including null.
		if (program.getType() == 1) {
			statusText.setText("看过");
			statusView.setStatus(0);
			countView.setText(program.getPlayCount() + "人");
		} else {
			statusText.setText("在看");
			if ("1".equals(program.getHostOnlineStatus())) {
				statusView.setStatus(1);
			} else {
				statusView.setStatus(2);
			}
			countView.setText(program.getOnlineNumber() + "人");
		}
		if (program.isFee()) {
			feeView.setVisibility(View.VISIBLE);
		} else {
			feeView.setVisibility(View.GONE);
		}
		
		// Set on every bind so a recycled row opens its current program, not the one it showed
		// before.
		posterView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProgramDetailActivity.class);
				intent.putExtra("programId", program.getProgramId());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * clear() also calls sizeChanged on the image views before the new data is added.
	 */
	public void setPrograms(List<Program> programs) {
		clear();
		if (programs != null) {
			this.programs.addAll(programs);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * A null list still triggers a redraw but changes nothing.
	 */
	public void addPrograms(List<Program> programs) {
		if (programs != null) {
			this.programs.addAll(programs);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * No redraw is requested here; setPrograms supplies it.
	 */
	public void clear() {
		for (UrlImageView urlImageView : imageViews) {
			urlImageView.sizeChanged();
		}
		this.programs.clear();
	}

}
