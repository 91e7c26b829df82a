/*
 * Binds purchased gift packages to rows showing an image, the title, a formatted amount with a
 * unit suffix and a summary, with no click handling. Images are tracked for recycleImages, which
 * setPackages calls before replacing the data, while appendPackages adds rows without recycling.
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

public class PayedPackageAdapter extends BaseAdapter {

	private List<GiftPackage> packages = new ArrayList<GiftPackage>();
	/**
	 * Holds each UrlImageView inflated by this adapter, added once per new row.
	 */
	private List<UrlImageView> images = new ArrayList<UrlImageView>();
	
	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null; getPackage gives the row's data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.lv_package_payed_item, null);
			UrlImageView imageView = (UrlImageView) convertView.findViewById(R.id.uiv_image);
			images.add(imageView);
		}
		
		UrlImageView imageView = (UrlImageView) convertView.findViewById(R.id.uiv_image);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
		TextView moneyView = (TextView) convertView.findViewById(R.id.tv_money);
		TextView summaryView = (TextView) convertView.findViewById(R.id.tv_summary);
		
		GiftPackage gift = packages.get(position);
		imageView.setImageUrl(gift.getImageUrl());
		nameView.setText(gift.getPackageTitle());
		// The formatted amount goes in its own view with the unit suffix, unlike PackageAdapter,
		// which folds it into the title.
		moneyView.setText(AmountFormatter.format(gift.getMoney()) + "M豆");
		summaryView.setText(gift.getSummary());
		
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
	
	/**
	 * Expects a non-null list, unlike setPackages, and keeps the existing rows and images.
	 */
	public void appendPackages(List<GiftPackage> packages) {
		this.packages.addAll(packages);
		notifyDataSetChanged();
	}
	
	public void recycleImages() {
		for (int i = 0; i < images.size(); i++) {
			images.get(i).sizeChanged();
		}
	}
}
