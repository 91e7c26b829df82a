/*
 * Formats amounts for display. format() rounds a numeric string half-up to two decimals and strips
 * trailing zeros, so "12.345" gives "12.35" and "3.10" gives "3.1". Null, blank or non-numeric
 * input and any zero give "0".
 */
package com.brabefen.mrstudio.util;

import java.math.BigDecimal;

public class AmountFormatter {

    /**
     * 显示金额(M豆): 去掉多余的小数位, 空值或非数字显示 "0"
     */
    public static String format(String amount) {
        try {
            BigDecimal value = new BigDecimal(amount.trim());
            if (value.signum() == 0) {
                return "0";
            }
            return value.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * 充值金额, 两位小数
     */
    public static String formatAmount(float amount) {
        return new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String formatSilver(int amount) {
        return String.valueOf(amount);
    }
}
