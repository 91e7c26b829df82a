/*
 * Shows gifts in a grid with image, name and price, and keeps a single selection. Tapping a gift
 * clears the previous gift's selected flag, sets its own, stores it in selected and redraws, and
 * each cell's background follows its gift's flag. Gift images are kept in images for recycle.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.model.Gift;
import com.brabefen.mrstudio.widget.UrlImageView;
import com.brabefen.mrstudio.util.AmountFormatter;

import java.util.ArrayList;

public class GiftAdapter extends BaseAdapter {
	private ArrayList<Gift> gifts = new ArrayList<Gift>();
	private ArrayList<UrlImageView> images = new ArrayList<UrlImageView>();
	private Context context = null;
	private Gift selected;

	public GiftAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return gifts.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final Gift gift = gifts.get(position);

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gv_gift_item, null);
			UrlImageView uivGift = (UrlImageView) convertView.findViewById(R.id.iv_gift);
			uivGift.setDefaultResId(R.drawable.ic_gift);
			images.add(uivGift);
		}

		// 图片
		UrlImageView uivGift = (UrlImageView) convertView.findViewById(R.id.iv_gift);
		uivGift.setImageUrl(gift.getImageUrl());

		TextView tvGift = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
		tvGift.setText(gift.getName());
		String price = AmountFormatter.format(gift.getGoldPrice());
		// A formatted price of "0" shows the free label instead.
		tvPrice.setText("0".equals(price) ? "免费" : price);

		LinearLayout llMain = (LinearLayout) convertView.findViewById(R.id.ll_main);
		llMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the gift that is already selected does nothing; equals decides whether
				// it is the same gift.
				if (!gift.equals(selected)) {
					if (selected != null) {
						selected.setSelected(false);
					}
					gift.setSelected(true);
					selected = gift;
					notifyDataSetChanged();
				}
			}
		});

		if (gift.isSelected()) {
			llMain.setBackgroundResource(R.drawable.shape_rect_radius10dp_solid_white_stroke1dp_gray);
		} else {
			// Fully transparent, which clears a highlight left on a reused cell that was selected
			// before.
			llMain.setBackgroundColor(0x00000000);
		}

		return convertView;
	}

	/**
	 * Neither resets selected nor notifies the list.
	 */
	public void setGifts(ArrayList<Gift> gifts) {
		this.gifts.clear();
		if (gifts != null) {
			this.gifts.addAll(gifts);
		}
	}

	public Gift getSelected() {
		return selected;
	}

	public void recycle() {
		for (UrlImageView uiv : images) {
			uiv.sizeChanged();
		}
	}

	/**
	 * Every item is disabled for the list itself, so taps reach only llMain's click listener.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
