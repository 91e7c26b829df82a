/*
 * Shows one 36dp star-rank icon centred in a RelativeLayout and picks its drawable for a given
 * rank.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.ScreenUtil;

/**
 * 星级等级图标控件
 *
 */
public class StarRankView extends RelativeLayout {
	private ImageView rankImage = null;
	
	public StarRankView(Context context) {
		super(context);
		init();
	}

	public StarRankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StarRankView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init(){
		// 36dp converted to pixels with the screen density and used for both width and height.
		int size = (int)(36 * ScreenUtil.getDensity(this.getContext()));
		//初始化排行图片
		rankImage = new ImageView(this.getContext());
		LayoutParams params = new LayoutParams(size, size);
		params.addRule(CENTER_IN_PARENT);
		rankImage.setLayoutParams(params);
		// The image is the view's only child; setRank changes only its drawable.
		this.addView(rankImage);
	}

	/**
	 * 设置排名
	 */
	public void setRank(int rank){
		int imageResId = this.getRankDrawable(rank);
		rankImage.setImageResource(imageResId);
	}
	
	/**
	 * Ranks 1 to 9 map to their own star drawables; every other value, including 0, negatives and
	 * anything from 10 up, falls through to the rank 10 drawable.
	 */
	private int getRankDrawable(int rank){
		return rank == 1 ? R.drawable.ic_rank_star_1 : 
			(rank == 2 ? R.drawable.ic_rank_star_2 : 
				(rank == 3 ? R.drawable.ic_rank_star_3 : 
					(rank == 4 ? R.drawable.ic_rank_star_4 : 
						(rank == 5 ? R.drawable.ic_rank_star_5 : 
							(rank == 6 ? R.drawable.ic_rank_star_6 : 
								(rank == 7 ? R.drawable.ic_rank_star_7 : 
									(rank == 8 ? R.drawable.ic_rank_star_8 : 
										(rank == 9 ? R.drawable.ic_rank_star_9 : R.drawable.ic_rank_star_10
										))))))));
	}
}
