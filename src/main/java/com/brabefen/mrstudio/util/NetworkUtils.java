package com.brabefen.mrstudio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.brabefen.mrstudio.application.BaseApplication;

public class NetworkUtils {

    public static void addToQueue(Request request, String tag) {
        BaseApplication.getInstance().addRequestWithTag(request, tag);
        BaseApplication.getInstance().getRequestQueue().a();
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context paramContext) {
        boolean isAvailable = false;
        if (paramContext != null) {
            ConnectivityManager cm = (ConnectivityManager) paramContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo != null)
                isAvailable = activeNetworkInfo.isAvailable();
        }
        return isAvailable;

    }

    public static boolean isAnyNetworkConnected(Context paramContext) {
        ConnectivityManager cm = (ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
