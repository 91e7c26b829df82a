package com.brabefen.framework.util;

import android.view.View;

/**
 * 功能：测量View的自然大小
 *
 */
public class ViewMeasure {

    /**
     * Measures the view unconstrained, so it works before the view is attached.
     *
     * @return {measuredWidth, measuredHeight}
     */
    public static int[] measure(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[] { view.getMeasuredWidth(), view.getMeasuredHeight() };
    }
}
