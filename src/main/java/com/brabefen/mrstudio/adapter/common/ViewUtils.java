/*
 * Static helpers for finding the largest height and inflating a layout without a parent.
 */
package com.brabefen.mrstudio.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewUtils {
    public static int max(int[]heights) {
        // Needs a non-empty array; an empty one throws.
        int max = heights[0];
        for (int h : heights) {
            max = h>max ? h : max;
        }
        return max;
    }

    public static View inflate2(Context context,int layoutResId) {
        // Ids of zero or below return null instead of inflating.
        return layoutResId>0 ? LayoutInflater.from(context).inflate(layoutResId,null) : null;
    }
}
