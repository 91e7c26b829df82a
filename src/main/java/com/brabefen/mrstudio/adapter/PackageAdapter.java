/*
 * Binds gift packages to list rows showing an image, the title with a formatted amount, and a
 * summary, and passes pay-button taps to an optional listener. Every image view it inflates is
 * kept so that recycleImages can call sizeChanged on all of them, and setPackages does so before
 * swapping the data.
 */
package com.brabefen.mrstudio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.model.GiftPackage;
import com.brabefen.mrstudio.widget.UrlImageView;
import com.brabefen.mrstudio.util.AmountFormatter;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends BaseAdapter {

	private List<GiftPackage> packages = new ArrayList<GiftPackage>();
	/**
	 * Holds every UrlImageView this adapter inflated; each is added once, when its row is first
	 * created, so recycled rows are not counted twice.
	 */
	private List<UrlImageView> images = new ArrayList<UrlImageView>();
	
	private OnPackageClickListener listener;
	
	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null; callers use getPackage for the row's data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.lv_package_item, null);
			UrlImageView imageView = (UrlImageView) convertView.findViewById(R.id.uiv_image);
			images.add(imageView);
		}
		
		UrlImageView imageView = (UrlImageView) convertView.findViewById(R.id.uiv_image);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
		TextView summaryView = (TextView) convertView.findViewById(R.id.tv_summary);
		TextView payView = (TextView) convertView.findViewById(R.id.tv_pay);
		
		final GiftPackage gift = packages.get(position);
		imageView.setImageUrl(gift.getImageUrl());
		nameView.setText(gift.getPackageTitle() + "【" + AmountFormatter.format(gift.getMoney()) + "M豆】");
		summaryView.setText(gift.getSummary());
		// The listener is set on every bind so it captures the package now shown in a recycled
		// row; with no listener set, taps are ignored.
		payView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPackageClick(gift);
				}
			}
		});
		
		return convertView;
	}

	public GiftPackage getPackage(int position) {
		return (GiftPackage) packages.get(position);
	}
	
	/**
	 * A null list leaves the adapter empty.
	 */
	public void setPackages(List<GiftPackage> packages) {
		recycleImages();
		this.packages.clear();
		if (packages != null) {
			this.packages.addAll(packages);
		}
		notifyDataSetChanged();
	}
	
	public void recycleImages() {
		for (int i = 0; i < images.size(); i++) {
			images.get(i).sizeChanged();
		}
	}

	public void setOnPackageClickListener(OnPackageClickListener listener) {
		this.listener = listener;
	}

	public interface OnPackageClickListener {
		public void onPackageClick(GiftPackage gift);
	}
}
