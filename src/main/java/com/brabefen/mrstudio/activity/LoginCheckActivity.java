package com.brabefen.mrstudio.activity;

import android.os.Bundle;

import com.brabefen.mrstudio.model.User;

import java.util.ArrayList;

/**
 * 需要检查登录状态的界面基类。
 * Every live instance is kept in a list, so that after a login or a logout checkAllSessions can
 * close the screens that need a user and let the others refresh.
 */
public abstract class LoginCheckActivity extends BaseActivity {
    private static final ArrayList<LoginCheckActivity> instances = new ArrayList<LoginCheckActivity>();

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
     * true when the screen can't be shown without a logged-in user.
     */
    protected abstract boolean needsLoginCheck();

    /**
     * Called on each live screen that may stay after the login state changed.
     */
    protected abstract void onSessionChecked();

    /**
     * With no current user, the screens that need one are finished. Every other screen gets
     * onSessionChecked.
     */
    public static void checkAllSessions() {
        // A copy, because a screen may finish or open another while the loop runs.
        ArrayList<LoginCheckActivity> screens = new ArrayList<LoginCheckActivity>(instances);
        for (LoginCheckActivity screen : screens) {
            if (screen.needsLoginCheck() && User.getCurrent() == null) {
                screen.finish();
            } else {
                screen.onSessionChecked();
            }
        }
    }
}
