/*
 * Rounds float values to whole numbers or to fixed decimal places with BigDecimal rounding modes;
 * BitmapUtil uses it for the sample size.
 */
package com.brabefen.framework.util;

import java.math.BigDecimal;

/**
 * 功能：数值舍入工具
 */
public class ImageUtils {

    /**
     * 向上取整
     */
    public static final int ROUND_UP = BigDecimal.ROUND_UP;

    /**
     * 四舍五入
     */
    public static final int ROUND_HALF_UP = BigDecimal.ROUND_HALF_UP;

    /**
     * 获取舍去模式后的整型值
     * @param scale 比例
     * @param mode 四舍五入模式
     */
    public static int roundWithMode(float scale, int mode) {
        // Going through the float's string keeps its short decimal form, so 2.5f rounds half-up to
        // 3. ROUND_UP rounds away from zero, turning 2.1 into 3.
        return new BigDecimal(scale + "").setScale(0, mode).intValue();
    }

    public static int roundToInt(float value) {
        return new BigDecimal(value + "").setScale(0, ROUND_HALF_UP).intValue();
    }

    public static float roundFloatWithMode(float scale, int newScale, int mode) {
        return new BigDecimal(scale + "").setScale(newScale, mode).floatValue();
    }

    public static float roundFloatHalfUp(float scale, int newScale) {
        return new BigDecimal(scale + "").setScale(newScale, ROUND_HALF_UP).floatValue();
    }
}
