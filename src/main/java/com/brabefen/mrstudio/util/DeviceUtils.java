/*
 * Builds a device identifier as prefix plus the telephony device id. Only when useAndroidId is
 * true does it fall back to ANDROID_ID. A missing service or a thrown exception, such as a missing
 * permission, counts as no id, and null is returned when neither source gives one.
 */
package com.brabefen.mrstudio.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    /**
     * 获取设备标识: prefix + 电话设备号; 读不到时, useAndroidId 为 true 则用 ANDROID_ID; 都没有返回 null
     */
    public static String getDeviceId(Context context, String prefix, boolean useAndroidId) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm != null ? tm.getDeviceId() : null;
        } catch (Exception e) {
            id = null;
        }
        if (id == null && useAndroidId) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? null : prefix + id;
    }
}
