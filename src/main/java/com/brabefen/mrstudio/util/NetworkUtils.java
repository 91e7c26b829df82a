/*
 * Static helpers for network requests and connectivity checks. addToQueue hands a Volley request
 * to the application's shared queue under a tag. The other methods query ConnectivityManager or
 * the local network interfaces, and none of them keep state between calls.
 */
package com.brabefen.mrstudio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import com.android.volley.Request;
import com.brabefen.mrstudio.application.BaseApplication;

public class NetworkUtils {

    public static void addToQueue(Request request, String tag) {
        BaseApplication.getInstance().addRequestWithTag(request, tag);
        // Volley's start() stops any running dispatchers and starts new ones, so the queue is
        // dispatching after this call whatever state it was in before.
        BaseApplication.getInstance().getRequestQueue().start();
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context paramContext) {
        boolean isAvailable = false;
        // A null context returns false instead of failing, and so does having no active network.
        if (paramContext != null) {
            ConnectivityManager cm = (ConnectivityManager) paramContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo != null)
                isAvailable = activeNetworkInfo.isAvailable();
        }
        return isAvailable;

    }

    /**
     * Unlike isNetworkAvailable, this looks at every network rather than only the active one and
     * returns true at the first in CONNECTED state. The context must be non-null.
     */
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

    public static boolean isWifiConnected(Context paramContext) {
        ConnectivityManager cm = (ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // True only when the active network is connected and is Wi-Fi, so a connected mobile
        // network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 本机 IPv4 地址(非回环), 没有时返回 127.0.0.1
     */
    public static String getIpAddress() {
        try {
            // Interfaces and addresses are scanned in the order the system reports them, so with
            // several IPv4 interfaces the first non-loopback one wins. Any exception falls through
            // to the loopback default.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
