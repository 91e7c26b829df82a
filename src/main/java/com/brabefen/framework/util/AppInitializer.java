/*
 * Keeps the application context in a static field and looks up this package's PackageInfo, logging
 * the exception message and returning null when the lookup throws.
 */
package com.brabefen.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 功能：应用信息
 *
 */
public class AppInitializer {

    private static Context appContext;

    public static void init(Context context) {
        // Storing the application context keeps the static field from holding on to an activity or
        // service that was passed in.
        appContext = context.getApplicationContext();
    }

    /**
     * Returns null when the package manager does not know this package.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask only for the basic package info, with no extra sections such as
            // activities or permissions.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return null;
        }
    }
}
