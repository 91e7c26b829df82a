/*
 * Hides the soft keyboard for a window using its decor view's token; HIDE_NOT_ALWAYS leaves a
 * keyboard shown with SHOW_FORCED visible.
 */
package com.brabefen.framework.util;

import android.content.Context;
import android.os.IBinder;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * 功能：键盘工具类
 */
public class KeyboardUtil {

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Window window) {
        IBinder windowToken = window.getDecorView().getWindowToken();
        InputMethodManager imm = (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
