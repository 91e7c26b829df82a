/*
 * Lists a package's programs as detail rows, and a row marked as header also shows the host's
 * avatar and name above the program. Callers build rows with createItem, set each row's program
 * and header flag, and pass them to setItems. setItems recycles tracked images, replaces the rows
 * and notifies the list. Tapping a row's details area opens the program detail screen for that
 * program's id.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity.ProgramDetailActivity;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.widget.UrlImageView;

import java.util.ArrayList;
import java.util.List;

public class PackageDetailAdapter extends BaseAdapter {

	private List<PackageDetailItem> items = new ArrayList<PackageDetailItem>();
	
	private List<UrlImageView> images = new ArrayList<UrlImageView>();
	
	private Context context;
	
	public PackageDetailAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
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
	public boolean isEnabled(int position) {
		// Rows are not selectable through the list; taps are handled by the click listener on each
		// row's details view instead.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.lv_package_detail_item, null);
			UrlImageView imageView = (UrlImageView) convertView.findViewById(R.id.uiv_header);
			// The default image and corner radius are set once when the row is inflated, and
			// recycled rows keep them.
			imageView.setDefaultResId(R.drawable.ic_header_default);
			imageView.setRadius(24.0F, 24.0F);
			images.add(imageView);
		}
		
		LinearLayout hostLayout = (LinearLayout) convertView.findViewById(R.id.ll_host);
		UrlImageView imageView = (UrlImageView) convertView.findViewById(R.id.uiv_header);
		TextView hostNameView = (TextView) convertView.findViewById(R.id.tv_host_name);
		TextView programNameView = (TextView) convertView.findViewById(R.id.tv_program_name);
		TextView summaryView = (TextView) convertView.findViewById(R.id.tv_summary);
		View topLine = convertView.findViewById(R.id.v_line_top);
		View bottomLine = convertView.findViewById(R.id.v_line_bottom);
		View view = convertView.findViewById(R.id.ll_layout_details);
		
		final PackageDetailItem item = (PackageDetailItem) items.get(position);
		// The listener is rebound on every call so a recycled row opens the program it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProgramDetailActivity.class);
				intent.putExtra("programId", item.getProgram().getProgramId());
				context.startActivity(intent);
			}
		});
		
		Program program = item.getProgram();
		
		// The host views and top divider appear only on header rows and are hidden on the rest,
		// because a recycled row may have shown them before.
		if (item.isHeader()) {
			imageView.setImageUrl(program.getHostPicture());
			hostNameView.setText(program.getHostName());
			hostLayout.setVisibility(View.VISIBLE);
			topLine.setVisibility(View.VISIBLE);
		} else {
			hostLayout.setVisibility(View.GONE);
			topLine.setVisibility(View.GONE);
		}
		
		programNameView.setText(program.getProgramName());
		summaryView.setText(program.getSummary());
		
		// Only the last row draws the bottom divider; with three items, only position 2 shows it.
		if (position == (items.size() - 1)) {
			bottomLine.setVisibility(View.VISIBLE);
		} else {
			bottomLine.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * PackageDetailItem is an inner class and needs an adapter instance to construct, which this
	 * method supplies to callers.
	 */
	public PackageDetailItem createItem() {
		return new PackageDetailItem();
	}
	
	public void setItems(List<PackageDetailItem> items) {
		recycleImages();
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}
	
	public void recycleImages() {
		for (int i = 0; i < images.size(); i++) {
			images.get(i).sizeChanged();
		}
	}
	
	/**
	 * Describes one row: the program it shows and whether it shows the host header.
	 */
	public class PackageDetailItem {
		private Program program;
		private boolean header;
		
		public Program getProgram() {
			return program;
		}
		
		public void setProgram(Program program) {
			this.program = program;
		}
		
		public boolean isHeader() {
			return header;
		}
		
		public void setHeader(boolean isHeader) {
			this.header = isHeader;
		}
		
		@Override
		public String toString() {
			return "PackageDetail [program=" + program + ", isHeader=" + header
					+ "]";
		}
	}
}
