/*
 * Fetches the location system service from a Context and casts it to LocationManager.
 */
package com.brabefen.framework.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * 功能：系统服务
 *
 */
public class SystemServiceHelper {

    public static LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
