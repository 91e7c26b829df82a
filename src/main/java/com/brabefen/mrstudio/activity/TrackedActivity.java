package com.brabefen.mrstudio.activity;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * 主播端界面基类。
 * Every live instance is kept in a list, so that after a host logs in refreshAllTracked lets each
 * of them refresh.
 */
public abstract class TrackedActivity extends BaseActivity {
    private static final ArrayList<TrackedActivity> instances = new ArrayList<TrackedActivity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instances.add(this);
    }

    @Override
    protected void onDestroy() {
        instances.remove(this);
        super.onDestroy();
    }

    /**
     * Called on each live instance by refreshAllTracked.
     */
    protected abstract void onRefresh();

    /**
     * Takes this screen off the list and closes it.
     */
    public void finishAndUnregister() {
        instances.remove(this);
        finish();
    }

    public static void refreshAllTracked() {
        // A copy, because a screen may close itself while the loop runs.
        ArrayList<TrackedActivity> screens = new ArrayList<TrackedActivity>(instances);
        for (TrackedActivity screen : screens) {
            screen.onRefresh();
        }
    }
}
