package com.brabefen.mrstudio.util;

import android.content.Context;

import com.brabefen.tinyframework.widget.Toaster;

public class ToastHelper {
    private static Context appContext;
    private static Toaster toaster;

    public static void init(Context paramContext) {
        appContext = paramContext;
        toaster = new Toaster(paramContext);
    }

    public static boolean isReady() {
        return appContext != null && toaster != null;
    }

    public static void showMessage(int paramInt) {
        showMessage(appContext.getString(paramInt));
    }

    public static void showMessage(String paramString) {
        toaster.showMessage(paramString);
    }

    public static void dismiss() {
        toaster.cancel();
    }
}
