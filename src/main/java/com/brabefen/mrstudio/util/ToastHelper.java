/*
 * Static toast facade over a stored context and ToastWrapper. init must run before showMessage or
 * dismiss, which use the fields directly; isReady reports whether both are set.
 */
package com.brabefen.mrstudio.util;

import android.content.Context;

import com.brabefen.tinyframework.toast.ToastWrapper;

public class ToastHelper {
    private static Context appContext;
    private static ToastWrapper toaster;

    public static void init(Context paramContext) {
        appContext = paramContext;
        toaster = new ToastWrapper(paramContext);
    }

    public static boolean isReady() {
        return appContext != null && toaster != null;
    }

    public static void showMessage(int paramInt) {
        // Resolves the string resource through the context stored by init.
        showMessage(appContext.getString(paramInt));
    }

    public static void showMessage(String paramString) {
        toaster.showMessage(paramString);
    }

    public static void dismiss() {
        toaster.cancel();
    }
}
