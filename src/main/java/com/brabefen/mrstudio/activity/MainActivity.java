/*
 * Runs the app's five-tab main screen. A tab click is checked first; if it goes to a different
 * tab, the shown fragment in one container is switched, the tab icon and text colour are swapped,
 * and per-tab follow-up work runs. Fragments are created lazily on first selection and afterwards
 * only hidden and shown, so each stays in the fragment manager between switches. On create, a
 * version check and a forbidden-word download start; a returned version raises a warning dot and a
 * dialog, and is later handed to the my tab's fragment. Leaving with back takes two presses within
 * three seconds.
 */
package com.brabefen.mrstudio.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity2.ActivityFragment;
import com.brabefen.mrstudio.activity2.FocusFragment;
import com.brabefen.mrstudio.activity2.HistoryFragment;
import com.brabefen.mrstudio.activity2.HomeFragment;
import com.brabefen.mrstudio.activity2.MyFragment;
import com.brabefen.mrstudio.api2.ForbiddenWordsRequest;
import com.brabefen.mrstudio.api2.VersionCheck;
import com.brabefen.mrstudio.config.PreferencesManager;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.model.Version;
import com.brabefen.mrstudio.widget.UpdateDialog;

import java.util.ArrayList;

/**
 * 主页面
 */
public class MainActivity extends LoginCheckActivity {

    /**
     * Public and static, so it can be read without a reference to the instance; set true in
     * onCreate and false in finish.
     */
    public static boolean isRunning = false;

    // 用于双击返回键退出程序
    private long lastBackPressTime = 0;

    /**
     * Answers false to the base class. Within this screen, login is demanded only when the focus
     * tab is chosen (see isTabAccessible).
     */
    @Override
    protected boolean needsLoginCheck() { return false; }

    // app版本更新信息检查
    private VersionCheck adTask;
    /**
     * Version returned by the check, held until the my tab is selected, where it is passed to
     * MyFragment once and then cleared; null when nothing is waiting.
     */
    private Version pendingAd;
    /**
     * Indicator made visible when a version arrives and hidden each time the my tab is selected.
     */
    private View warnDot;

    // Fragments
    private HomeFragment homeFragment;
    /**
     * Each fragment stays null until its tab is first shown; the null checks in onKeyDown and
     * onSessionChecked rely on that.
     */
    private ActivityFragment activityFragment;
    private HistoryFragment historyFragment;
    private FocusFragment focusFragment;
    private MyFragment myFragment;

    /**
     * Fragment now visible. It is null only before the first switch, which is why showTab uses
     * replace in that case instead of hide-then-add; once set it never becomes null again.
     */
    private Fragment currentFragment;

    // 菜单TAB
    private RelativeLayout currentTab;  // 当前页面TAB
    private RelativeLayout homeTab;
    private RelativeLayout activityTab;
    private RelativeLayout historyTab;
    private RelativeLayout focusTab;
    private RelativeLayout myTab;

    // 非法词汇检查
    private static ForbiddenWordsRequest forbiddenWordsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isRunning = true;

        homeTab = (RelativeLayout) findViewById(R.id.rl_home);
        activityTab = (RelativeLayout) findViewById(R.id.rl_activity);
        historyTab = (RelativeLayout) findViewById(R.id.rl_history);
        focusTab = (RelativeLayout) findViewById(R.id.rl_focus);
        myTab = (RelativeLayout) findViewById(R.id.rl_my);

        warnDot = findViewById(R.id.v_my_warn);

        // Must come before homeTab.performClick below, which dispatches synchronously to this
        // listener to select the home tab.
        bindTabClicks();

        // Both requests start before any tab is shown. The version callback touches only warnDot
        // and pendingAd, which are already assigned at this point.
        loadAd();
        loadForbiddenWords(this);

        // 默认选择首页
        homeTab.performClick();

        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Needs only a Context, not this activity. Each call stores a new task in the static field,
     * replacing the previous reference. On success the list is saved as a JSON array string in the
     * preferences file forbindden_words under the same key, overwriting the earlier list. Errors
     * are ignored, so any previously saved list stays.
     */
    static void loadForbiddenWords(Context context) {
        forbiddenWordsTask = new ForbiddenWordsRequest(context) {
            @Override
            protected void onForbiddenWords(ArrayList<String> words) {
                Log.i("ddddd", " initForbinddenWordsTask " + JSON.toJSONString(words));
                PreferencesManager.getInstance().getPreferences("forbindden_words")
                        .edit().putString("forbindden_words", JSON.toJSONString(words)).apply();
            }
            @Override
            protected void onError(String message) {
            }
        };
        forbiddenWordsTask.execute();
    }

    /**
     * A null version changes nothing. Otherwise the version is kept for the my tab, the dot is
     * shown, and an UpdateDialog opens immediately.
     */
    private void loadAd() {
        adTask = new VersionCheck(this) {
            @Override
            protected void onVersionChecked(Version version) {
                if (version != null) {
                    pendingAd = version;
                    warnDot.setVisibility(View.VISIBLE);
                    UpdateDialog d = new UpdateDialog(MainActivity.this);
                    d.setVersionInfo(version);
                    d.show();
                }
            }
        };
        adTask.execute();
    }

    /**
     * One listener instance serves all five tabs and tells them apart by view id.
     */
    private void bindTabClicks() {
        TabClickListener listener = new TabClickListener();
        homeTab.setOnClickListener(listener);
        activityTab.setOnClickListener(listener);
        historyTab.setOnClickListener(listener);
        focusTab.setOnClickListener(listener);
        myTab.setOnClickListener(listener);
    }

    /**
     * Exit needs a double press. For example, with the last press at 0 and now at 10000 ms, the
     * difference of 10000 is over 3000, so a toast is shown, the time is recorded and the key is
     * consumed. A press at 11500 gives 1500 and falls through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the focus fragment exists and asks to intercept, false is returned without
            // calling super, so this screen neither prompts nor exits.
            if (focusFragment == null || !focusFragment.shouldInterceptBack()) {
                if (System.currentTimeMillis() - lastBackPressTime > 3000) {
                    String message = getString(R.string.exit_double_click);
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

                    lastBackPressTime = System.currentTimeMillis();
                    return true;
                }
                // Second press within 3000 ms: the default back handling runs and ends the
                // activity.
                return super.onKeyDown(keyCode, event);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * isRunning is cleared here, in finish, not in onDestroy. The version check is cancelled here
     * and again in onDestroy.
     */
    @Override
    public void finish() {
        super.finish();
        isRunning = false;

        if (adTask != null) {
            adTask.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Also cancelled here because an activity can be destroyed without finish() having been
        // called.
        if (adTask != null) {
            adTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * Only fragments that already exist are refreshed; tabs not yet opened are skipped.
     */
    @Override
    protected void onSessionChecked() {
        if (historyFragment != null) {
            historyFragment.refresh();
        }
        if (myFragment != null) {
            myFragment.refresh();
        }
    }

    /**
     * 菜单点击事件
     */
    private class TabClickListener implements View.OnClickListener {

        /**
         * Steps: access check; then, for a different tab, showTab, resetTab on the old tab and a
         * currentTab update; finally onTabChanged. The flag passed on is true only when the switch
         * created the fragment. Re-clicking the current tab skips showTab and passes false.
         * Example: the first click on history creates HistoryFragment and passes true, so there is
         * no refreshHistory; any later history click, from another tab or from history itself,
         * passes false and refreshes.
         */
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (!isTabAccessible(viewId))
                return;

            // -1 means no tab has been selected yet (the performClick from onCreate), so there is
            // no old tab to reset.
            int currentTabId = currentTab != null ? currentTab.getId() : -1;
            // 重复点击自身按钮，只触发 onTabChanged
            boolean isSelf = false;
            if (viewId != currentTabId) { // 切换其他按钮
                boolean isNew = showTab(viewId);
                if (currentTabId != -1) {
                    resetTab(currentTabId);
                }
                currentTab = (RelativeLayout) v;
                isSelf = isNew;
            }
            onTabChanged(viewId, isSelf);
        }

        /**
         * Only the focus tab can be refused. With no current user it opens LoginActivity and
         * returns false, so the previous tab stays selected. Ids that belong to none of the five
         * tabs also return false.
         */
        private boolean isTabAccessible(int tabId) {
            boolean ret = true;
            if (tabId == R.id.rl_home || tabId == R.id.rl_activity || tabId == R.id.rl_history) {
                ret = true;
            } else if (tabId == R.id.rl_focus) {
                // 专注需要登录
                if (User.getCurrent() == null) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ret = false;
                }
            } else if (tabId == R.id.rl_my) {
                ret = true;
            } else {
                ret = false;
            }
            return ret;
        }

        /**
         * Home, activity and focus need no follow-up. History and my refresh only when their
         * fragment already existed. For my, a waiting version is handed over once and cleared, and
         * the dot is hidden even when nothing was waiting.
         */
        private void onTabChanged(int tabId, boolean isNew) {
            if (tabId == R.id.rl_home || tabId == R.id.rl_activity) {

            } else if (tabId == R.id.rl_history) {
                if (!isNew) {
                    historyFragment.refreshHistory();
                }
            } else if (tabId == R.id.rl_focus) {

            } else if (tabId == R.id.rl_my) {
                if (!isNew) {
                    myFragment.refreshIfLoggedIn();
                }
                if (pendingAd != null) {
                    myFragment.setUpgradeInfo(pendingAd);
                    pendingAd = null;
                }
                warnDot.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Highlights the chosen tab, then builds one transaction. A fragment not yet created is
         * instantiated and either replaces the container (very first tab) or is added while the
         * current one is hidden; an existing one is shown and the current one hidden.
         * currentFragment is updated before commit, which only schedules the change. Returns true
         * only when a fragment was created; an unknown id commits an empty transaction and returns
         * false.
         */
        private boolean showTab(int tabId) {
            boolean isNew = false;

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            int selectedColor = MainActivity.this.getResources().getColor(R.color.tool_bar);
            if (tabId == R.id.rl_home) {

                ImageView ivHome = (ImageView) homeTab.findViewById(R.id.iv_home);
                TextView textView = (TextView) homeTab.findViewById(R.id.tv_home);
                ivHome.setImageResource(R.drawable.ic_home_checked);
                textView.setTextColor(selectedColor);

                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    if (currentFragment == null) {
                        ft.replace(R.id.fragment_content, homeFragment);
                    } else {
                        ft.hide(currentFragment).add(R.id.fragment_content, homeFragment);
                    }
                    isNew = true;
                } else {
                    // Reached only when homeFragment already exists, which means currentFragment
                    // was set earlier, so hide receives a non-null fragment.
                    ft.hide(currentFragment).show(homeFragment);
                }
                currentFragment = homeFragment;
            } else if (tabId == R.id.rl_activity) {
                ImageView iv = (ImageView) activityTab.findViewById(R.id.iv_activity);
                TextView textView = (TextView) activityTab.findViewById(R.id.tv_activity);
                iv.setImageResource(R.drawable.ic_activity_checked);
                textView.setTextColor(selectedColor);


                if (activityFragment == null) {
                    activityFragment = new ActivityFragment();
                    if (currentFragment == null) {
                        ft.replace(R.id.fragment_content, activityFragment);
                    } else {
                        ft.hide(currentFragment).add(R.id.fragment_content, activityFragment);
                    }
                    isNew = true;
                } else {
                    ft.hide(currentFragment).show(activityFragment);
                }
                currentFragment = activityFragment;
            } else if (tabId == R.id.rl_history) {
                ImageView iv = (ImageView) historyTab.findViewById(R.id.iv_history);
                TextView textView = (TextView) historyTab.findViewById(R.id.tv_history);
                iv.setImageResource(R.drawable.ic_history_checked);
                textView.setTextColor(selectedColor);

                if (historyFragment == null) {
                    historyFragment = new HistoryFragment();
                    if (currentFragment == null) {
                        ft.replace(R.id.fragment_content, historyFragment);
                    } else {
                        ft.hide(currentFragment).add(R.id.fragment_content, historyFragment);
                    }
                    isNew = true;
                } else {
                    ft.hide(currentFragment).show(historyFragment);
                }
                currentFragment = historyFragment;
            } else if (tabId == R.id.rl_focus) {
                ImageView iv = (ImageView) focusTab.findViewById(R.id.iv_focus);
                TextView textView = (TextView) focusTab.findViewById(R.id.tv_focus);
                iv.setImageResource(R.drawable.ic_focus_checked);
                textView.setTextColor(selectedColor);


                if (focusFragment == null) {
                    focusFragment = new FocusFragment();
                    if (currentFragment == null) {
                        ft.replace(R.id.fragment_content, focusFragment);
                    } else {
                        ft.hide(currentFragment).add(R.id.fragment_content, focusFragment);
                    }
                    isNew = true;
                } else {
                    ft.hide(currentFragment).show(focusFragment);
                }
                currentFragment = focusFragment;
            } else if (tabId == R.id.rl_my) {

                ImageView iv = (ImageView) myTab.findViewById(R.id.iv_my);
                TextView textView = (TextView) myTab.findViewById(R.id.tv_my);
                iv.setImageResource(R.drawable.ic_my_checked);
                textView.setTextColor(selectedColor);


                if (myFragment == null) {
                    myFragment = new MyFragment();
                    if (currentFragment == null) {
                        ft.replace(R.id.fragment_content, myFragment);
                    } else {
                        ft.hide(currentFragment).add(R.id.fragment_content, myFragment);
                    }
                    isNew = true;
                } else {
                    ft.hide(currentFragment).show(myFragment);
                }
                currentFragment = myFragment;
            } else {
                isNew = false;
            }
            ft.commit();
            return isNew;
        }

        /**
         * Restores the normal icon and colour of the tab being left. It mirrors the highlighting
         * at the top of each showTab branch, so a new tab needs entries in both; unknown ids do
         * nothing.
         */
        private void resetTab(int tabId) {
            int normalColor = MainActivity.this.getResources().getColor(R.color.main_menu_title_normal);
            if (tabId == R.id.rl_home) {
                ImageView ivHome = (ImageView) homeTab.findViewById(R.id.iv_home);
                TextView textView = (TextView) homeTab.findViewById(R.id.tv_home);
                ivHome.setImageResource(R.drawable.ic_home_normal);
                textView.setTextColor(normalColor);
            } else if (tabId == R.id.rl_activity) {
                ImageView iv = (ImageView) activityTab.findViewById(R.id.iv_activity);
                TextView textView = (TextView) activityTab.findViewById(R.id.tv_activity);
                iv.setImageResource(R.drawable.ic_activity_normal);
                textView.setTextColor(normalColor);
            } else if (tabId == R.id.rl_history) {
                ImageView iv = (ImageView) historyTab.findViewById(R.id.iv_history);
                TextView textView = (TextView) historyTab.findViewById(R.id.tv_history);
                iv.setImageResource(R.drawable.ic_history_normal);
                textView.setTextColor(normalColor);
            } else if (tabId == R.id.rl_focus) {
                ImageView iv = (ImageView) focusTab.findViewById(R.id.iv_focus);
                TextView textView = (TextView) focusTab.findViewById(R.id.tv_focus);
                iv.setImageResource(R.drawable.ic_focus_normal);
                textView.setTextColor(normalColor);
            } else if (tabId == R.id.rl_my) {
                ImageView iv = (ImageView) myTab.findViewById(R.id.iv_my);
                TextView textView = (TextView) myTab.findViewById(R.id.tv_my);
                iv.setImageResource(R.drawable.ic_my_normal);
                textView.setTextColor(normalColor);
            }
        }
    }
}
