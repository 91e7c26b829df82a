/*
 * Queues gift display requests and plays them in two stacked GiftView slots. Each request is
 * stored as a string map at the end or the front of pendingGifts, and showNextGift hands the head
 * of the queue to whichever slot is not animating, top first. When a slot's animation ends it
 * calls showNextGift again, so the queue drains one entry per finished animation while both slots
 * are busy.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GiftShowView extends LinearLayout
{
    
    private GiftView topGiftView = null;
    
    private GiftView bottomGiftView = null;
    
    /**
     * Entries hold the five keys written by addGift and prependGift; showNextGift reads them back
     * by the same names.
     */
    private ArrayList<Map<String, String>> pendingGifts = new ArrayList<Map<String, String>>();
    
    public GiftShowView(Context context)
    {
        super(context);
        init();
    }
    
    public GiftShowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    public GiftShowView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init()
    {
        setOrientation(LinearLayout.VERTICAL);
        topGiftView = new GiftView(getContext());
        topGiftView.setOnAnimationEndListener(new GiftView.OnAnimationEndListener()
        {
            @Override
            public void onAnimationEnd()
            {
                showNextGift();
            }
        });
        addView(topGiftView);
        bottomGiftView = new GiftView(getContext());
        bottomGiftView.setOnAnimationEndListener(new GiftView.OnAnimationEndListener()
        {
            @Override
            public void onAnimationEnd()
            {
                showNextGift();
            }
        });
        addView(bottomGiftView);
    }
    
    /**
     * 追加到队尾
     */
    public void addGift(String headerUrl, String userName, String giftUrl, String giftName, String count)
    {
        // The check runs before adding, so the queue can reach 201 entries; further calls are
        // dropped without notice.
        if(pendingGifts.size() <= 200)
        {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("headerUrl", headerUrl);
            map.put("userName", userName);
            map.put("giftUrl", giftUrl);
            map.put("giftName", giftName);
            map.put("count", count);
            pendingGifts.add(map);
            showNextGift();
        }
    }
    
    /**
     * 插到最前
     */
    public void prependGift(String headerUrl, String userName, String giftUrl,
            String giftName, String count)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("headerUrl", headerUrl);
        map.put("userName", userName);
        map.put("giftUrl", giftUrl);
        map.put("giftName", giftName);
        map.put("count", count);
        // prependGift has no size limit and puts the entry at the head, so it is the next one
        // shown.
        pendingGifts.add(0,map);
        showNextGift();
    }
    
    private void showNextGift()
    {
        if(pendingGifts.size() == 0)
        {
            return;
        }
        Map<String, String> map = pendingGifts.get(0);
        String headerUrl = map.get("headerUrl");
        String userName = map.get("userName");
        String giftUrl = map.get("giftUrl");
        String giftName = map.get("giftName");
        String countstr = map.get("count");
        // count must be a decimal integer string, so "3" gives 3; it is parsed before a slot is
        // chosen.
        int count = Integer.parseInt(countstr);
        if(!topGiftView.isAnimating())
        {
            topGiftView.showGift(headerUrl, userName, giftUrl, giftName, count);
            // The entry is removed only once a slot takes it; if both slots are animating it stays
            // at the head until an animation ends.
            pendingGifts.remove(0);
        }
        else if(!bottomGiftView.isAnimating())
        {
            bottomGiftView.showGift(headerUrl, userName, giftUrl, giftName, count);
            pendingGifts.remove(0);
        }
    }
    
    public void clearGifts()
    {
        topGiftView.release();
        bottomGiftView.release();
        pendingGifts.clear();
    }
}
