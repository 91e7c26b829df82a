package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brabefen.mrstudio.api.LiveRankingRequest;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播粉丝榜的两页：page 0 is the week's ranking and page 1 the all-time one, each a fan list
 * loaded for the room set with setUserId.
 */
public class FansPagerAdapter extends PagerAdapter {
    /**
     * liveType sent for each page: 1 for the week, 2 for all time.
     */
    private static final int[] LIVE_TYPES = {1, 2};

    private ListView[] pages = new ListView[LIVE_TYPES.length];
    private FansAdapter[] adapters = new FansAdapter[LIVE_TYPES.length];
    private LiveRankingRequest[] loaders = new LiveRankingRequest[LIVE_TYPES.length];
    private String userId;

    public FansPagerAdapter(Context context) {
        for (int i = 0; i < LIVE_TYPES.length; i++) {
            final FansAdapter adapter = new FansAdapter(context);
            adapters[i] = adapter;
            pages[i] = new ListView(context);
            pages[i].setAdapter(adapter);
            loaders[i] = new LiveRankingRequest(context) {
                @Override
                protected void onLoaded(List<User> users, String message) {
                    adapter.setUsers(new ArrayList<User>(users));
                    adapter.notifyDataSetChanged();
                }

                @Override
                protected void onFailed(int code, String message) {
                    ToastHelper.showMessage(message);
                }
            };
        }
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The id of the room (programme) whose ranking is shown.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Loads both rankings again; nothing is asked before an id is set.
     */
    public void refreshLists() {
        if (userId == null) {
            return;
        }
        for (int i = 0; i < loaders.length; i++) {
            loaders[i].loadRanking(userId, LIVE_TYPES[i]);
        }
    }

    /**
     * Stops the loads and the header images.
     */
    public void destroy() {
        for (int i = 0; i < loaders.length; i++) {
            loaders[i].cancel();
            adapters[i].recycle();
        }
    }
}
