/*
 * Shows a rank number centred over a rank badge image, both added as centred children when the
 * view is built. setRank picks the badge and the text's top padding from the rank: ranks 1 and 2
 * have their own badges, every other value up to 3 (3, 0 or negative) uses the third badge, and
 * these all get 10 dp top padding, while anything above 3 shares a fourth badge with 3 dp padding.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.ScreenUtil;

/**
 * 粉丝排名显示
 */
public class FansRankView extends RelativeLayout
{

    private ImageView rankImage = null;
    
    private TextView rankText = null;
    
    public FansRankView(Context context)
    {
        super(context);
        init();
    }

    public FansRankView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public FansRankView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init()
    {
        initImage();
        initText();
    }
    
    private void initImage()
    {
        float density = ScreenUtil.getDensity(getContext());
        // 36 dp converted to pixels and truncated: at density 2.0 the badge is 72 by 72 px.
        int width = (int) (36 * density);
        rankImage = new ImageView(getContext());
        LayoutParams params = new LayoutParams(width, width);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rankImage.setLayoutParams(params);
        addView(rankImage);
    }

    private void initText()
    {
        rankText = new TextView(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rankText.setLayoutParams(params);
        int textColor = ScreenUtil.getColor(getContext(), R.color.black);
        float textSize = ScreenUtil.getDimension(getContext(), R.dimen.font_normal);
        rankText.setTextColor(textColor);
        // COMPLEX_UNIT_PX applies the value as raw pixels, so the dimension is not scaled a second
        // time.
        rankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        addView(rankText);
    }
    
    /**
     * @param rank 要显示的排名
     */
    public void setRank(int rank)
    {
        // Padding and image are set before the text; the text is the decimal rank, so 12 shows
        // "12".
        updatePadding(rank);
        int imageResId = getRankDrawable(rank);
        rankImage.setImageResource(imageResId);
        rankText.setText(rank + "");
    }

    private void updatePadding(int rank)
    {
        float density = ScreenUtil.getDensity(getContext());
        if (rank > 3)
        {
            // At density 2.0 this is 6 px, while the 10 dp branch gives 20 px.
            rankText.setPadding(0, (int)(3 * density), 0, 0);
        }
        else
        {
            rankText.setPadding(0, (int)(10 * density), 0, 0);
        }
    }
    
    private int getRankDrawable(int rank)
    {
        if (rank > 3)
        {
            return R.drawable.ic_rank_fans_4;
        }
        else if (rank == 1)
        {
            return R.drawable.ic_rank_fans_1;
        }
        else if (rank == 2)
        {
            return R.drawable.ic_rank_fans_2;
        }
        else
        {
            return R.drawable.ic_rank_fans_3;
        }
    }
}
