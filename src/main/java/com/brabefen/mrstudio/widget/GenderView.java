/*
 * Shows an 18 dp square gender icon chosen by setGender: MALE gives the male icon and every other
 * value, FEMALE or not, gives the female icon.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.ScreenUtil;

public class GenderView extends RelativeLayout
{
    
    // 用户性别，男性
    public final static int MALE = 1;
    
    // 用户性别，女性
    public final static int FEMALE = 2;
    
    private ImageView genderImage = null;
    
    public GenderView(Context context)
    {
        super(context);
        init();
    }
    
    public GenderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    public GenderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init()
    {
        initImage();
    }
    
    private void initImage()
    {
        float density = ScreenUtil.getDensity(getContext());
        // At density 3.0 the icon is 54 by 54 px.
        int width = (int) (18 * density);
        genderImage = new ImageView(getContext());
        // No RelativeLayout rule is added, so the icon sits at the layout's top-left.
        LayoutParams params = new LayoutParams(width, width);
        genderImage.setLayoutParams(params);
        addView(genderImage);
    }
    
    public void setGender(int gender)
    {
        if (gender == MALE)
        {
            genderImage.setImageResource(R.drawable.ic_male);
        }
        else
        {
            genderImage.setImageResource(R.drawable.ic_female);
        }
    }
}
