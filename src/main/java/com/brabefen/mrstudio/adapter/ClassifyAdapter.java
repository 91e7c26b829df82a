/*
 * Shows one list row per Classify: a title, two "more" links, and a grid of its programs laid out
 * two per horizontal row. The view type of a row is its program count, so getView builds the grid
 * with inflateRows only when a row view is first inflated, and a recycled view always arrives with
 * the right number of program cells. bindPrograms then fills those cells on every call. Every
 * poster created is kept in posters so that recycle can call sizeChanged on it, and setClassifies
 * runs recycle before it loads new data.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity.MoreProgramActivity;
import com.brabefen.mrstudio.activity.ProgramDetailActivity;
import com.brabefen.mrstudio.model.Classify;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.widget.StatusView;
import com.brabefen.mrstudio.widget.UrlImageView;
import com.brabefen.framework.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类的适配器
 * 
 */
public class ClassifyAdapter extends BaseAdapter {
	private Context context = null;
	private List<Classify> classifies = new ArrayList<Classify>();
	/**
	 * Grows by one for every poster cell that inflateRows builds and is never cleared; recycle
	 * walks the whole list.
	 */
	private ArrayList<UrlImageView> posters = new ArrayList<UrlImageView>();

	public ClassifyAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return classifies.size();
	}

	/**
	 * The program count doubles as the view type, so a classify with an empty or null program list
	 * is type 0 and gets no cells; this count must stay within 0..8 to fit getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		Classify classify = classifies.get(position);
		List<Program> programs = classify.getPrograms();
		return programs != null ? programs.size() : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Nine types cover program counts 0 through 8.
		return 9;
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
		if (convertView == null) {
			// Cells are built only for a new view; a reused convertView has the same type, and so
			// the same number of cells.
			convertView = View.inflate(context, R.layout.lv_classify_item, null);
			LinearLayout llRows = (LinearLayout) convertView.findViewById(R.id.ll_rows);
			inflateRows(llRows, getItemViewType(position));
		}

		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tvMore = (TextView) convertView.findViewById(R.id.tv_more);
		TextView tvMorePoke = (TextView) convertView.findViewById(R.id.tv_more_poke);
		LinearLayout llRows = (LinearLayout) convertView.findViewById(R.id.ll_rows);

		final Classify classify = classifies.get(position);
		tvName.setText(classify.getName());
		// Listeners are set again on each bind, so a reused view opens the classify it shows now,
		// not the one it was built for.
		tvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MoreProgramActivity.class);
				intent.putExtra("classifyId", classify.getId());
				intent.putExtra("classifyName", classify.getName());
				context.startActivity(intent);
			}
		});
		// Second link behaves the same as tvMore: it opens MoreProgramActivity with the classify
		// id and name.
		tvMorePoke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MoreProgramActivity.class);
				intent.putExtra("classifyId", classify.getId());
				intent.putExtra("classifyName", classify.getName());
				context.startActivity(intent);
			}
		});

		List<Program> programs = classify.getPrograms();

		bindPrograms(llRows, programs);

		return convertView;
	}

	private void bindPrograms(LinearLayout llRows, List<Program> programs) {
		if (programs != null) {
			List<View> items = new ArrayList<View>();
			// Walks rows top to bottom and cells left to right, so the ith cell found is the ith
			// cell inflateRows made and pairs with programs.get(i).
			for (int i = 0; i < llRows.getChildCount(); i++) {
				LinearLayout llRow = (LinearLayout) llRows.getChildAt(i);
				for (int j = 0; j < llRow.getChildCount(); j++) {
					View child = llRow.getChildAt(j);
					// 跳过条目之间作为间隔的普通View
					if (child instanceof LinearLayout) {
						items.add(child);
					}
				}
			}
			for (int i = 0; i < items.size(); i++) {
				View item = items.get(i);
				UrlImageView uivPoster = (UrlImageView) item.findViewById(R.id.uiv_poster);
				StatusView svStatus = (StatusView) item.findViewById(R.id.sv_status);
				ImageView ivFee = (ImageView) item.findViewById(R.id.iv_fee);
				TextView tvCountPlay = (TextView) item.findViewById(R.id.tv_play_count);
				TextView tvCountShare = (TextView) item.findViewById(R.id.tv_share_count);
				TextView tvProgramName = (TextView) item.findViewById(R.id.tv_program_name);
				TextView tvHostName = (TextView) item.findViewById(R.id.tv_host_name);
				TextView tvSummary = (TextView) item.findViewById(R.id.tv_summary);

				final Program program = programs.get(i);
				uivPoster.setImageUrl(program.getCoverUrl());
				// Type 2 is live: status is 1 when the host online flag is the string "1", else 2,
				// and the count shows online viewers; any other type is on-demand, with status 0
				// and the play count.
				if (program.getType() == 2) {
					// 直播
					if ("1".equals(program.getHostOnlineStatus())) {
						svStatus.setStatus(1);
					} else {
						svStatus.setStatus(2);
					}
					tvCountPlay.setText(program.getOnlineNumber());
				} else {
					// 点播
					svStatus.setStatus(0);
					tvCountPlay.setText(program.getPlayCount() + "");
				}

				if (program.isFee()) {
					ivFee.setVisibility(View.VISIBLE);
				} else {
					ivFee.setVisibility(View.GONE);
				}
				tvCountShare.setText(program.getShareCount() + "");
				tvProgramName.setText(program.getProgramName());
				tvHostName.setText(program.getHostName());
				tvSummary.setText(program.getSummary());

				// Only the poster is clickable; it opens ProgramDetailActivity with the program
				// id.
				uivPoster.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ProgramDetailActivity.class);
						intent.putExtra("programId", program.getProgramId());
						context.startActivity(intent);
					}
				});
			}
		}
	}

	private void inflateRows(LinearLayout llRows, int count) {
		if (count != 0) {
			// 6 dp in pixels, used both as the bottom margin under each row and as the gap between
			// two cells; at density 2 this is 12 px.
			int padding = (int) (ScreenUtil.getDensity(context) * 6f);
			LinearLayout llRow = null;
			for (int i = 0; i < count; i++) {
				View item = View.inflate(context, R.layout.lv_program_item3, null);
				// Width 0 with weight 1 splits a row's free width evenly between its cells.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				item.setLayoutParams(params);

				final UrlImageView uivPoster = (UrlImageView) item.findViewById(R.id.uiv_poster);
				uivPoster.setDefaultResId(R.drawable.bg_program_default);
				// Width is known only after layout, so the height is set to 16:9 just before the
				// first draw that has a width; for example, width 320 gives 180. The listener then
				// removes itself, and returning true lets that draw go ahead.
				uivPoster.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						int desiredWidth = uivPoster.getWidth();
						if (desiredWidth > 0) {
							uivPoster.getLayoutParams().height = desiredWidth * 9 / 16;
							uivPoster.requestLayout();
							uivPoster.getViewTreeObserver().removeOnPreDrawListener(this);
						}
						return true;
					}
				});
				posters.add(uivPoster);

				// Even indices open a new row and odd ones join the row just opened, so cells pair
				// up: for count 3, row one holds cell 0, spacer, cell 1, and row two holds cell 2,
				// spacer, filler.
				if (i % 2 == 0) {
					llRow = new LinearLayout(context);
					llRow.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					llLayoutParams.bottomMargin = padding;
					llRow.setLayoutParams(llLayoutParams);

					llRow.addView(item);
					View view = new View(context);
					LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(padding, ViewGroup.LayoutParams.MATCH_PARENT);
					view.setLayoutParams(viewLayoutParams);
					llRow.addView(view);

					// 最后一个条目，并且是奇数
					if (i == count - 1) {
						// A weight-1 filler takes the place of the missing second cell, so the
						// lone cell keeps half the width instead of stretching.
						view = new View(context);
						viewLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
						viewLayoutParams.weight = 1;
						view.setLayoutParams(viewLayoutParams);
						llRow.addView(view);
					}
					llRows.addView(llRow);
				} else {
					llRow.addView(item);
				}
			}
		}
	}

	public void setClassifies(List<Classify> classifies) {
		// recycle also empties classifies, so the new list replaces the old one rather than
		// extending it; null leaves the adapter empty.
		recycle();
		if (classifies != null) {
			this.classifies.addAll(classifies);
		}
		notifyDataSetChanged();
	}

	/**
	 * 回收图片
	 */
	public void recycle() {
		// Covers every poster ever inflated, including those in rows no longer on screen.
		for (int i = 0; i < posters.size(); i++) {
			posters.get(i).sizeChanged();
		}
		classifies.clear();
	}
}
