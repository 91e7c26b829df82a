/*
 * Static helpers that read screen density, size and orientation, colour and dimension resources,
 * and audio volume from the Context passed in, and that read or set the brightness of an
 * activity's window. No state is kept between calls: each method asks the resources, the
 * configuration, the audio service or the window again.
 */
package com.brabefen.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 功能：屏幕、资源尺寸与音量
 *
 */
public class ScreenUtil {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds a positive result to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 rather than 4.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    /**
     * The size in pixels for the current orientation.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    public static float getDimension(Context context, int dimenRes) {
        // The resource value comes back already converted to pixels, as an unrounded float.
        return context.getResources().getDimension(dimenRes);
    }

    public static boolean isLandscape(Context context) {
        // The orientation may also be undefined, so isLandscape and isPortrait can both return
        // false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void setVolume(Context context, int streamType, int index) {
        // Flags 0 mean no volume panel is shown and no sound is played while the level changes.
        getAudioManager(context).setStreamVolume(streamType, index, 0);
    }

    public static int getVolume(Context context, int streamType) {
        return getAudioManager(context).getStreamVolume(streamType);
    }

    public static int getMaxVolume(Context context, int streamType) {
        return getAudioManager(context).getStreamMaxVolume(streamType);
    }

    /**
     * The window's own brightness (0..1); while the window follows the system, the system's.
     */
    public static float getBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        // A negative screenBrightness means the window has no brightness of its own and follows
        // the system setting.
        if (brightness >= 0) {
            return brightness;
        }
        try {
            // The system setting runs from 0 to 255, so dividing by 255f maps it into 0..1: 128
            // gives about 0.502.
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting gives the middle of the range.
            return 0.5f;
        }
    }

    /**
     * Sets the brightness of this window only (0..1).
     */
    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Changing the params object alone has no effect; setAttributes makes the window apply it.
        // A negative value hands the brightness back to the system.
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }

    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
