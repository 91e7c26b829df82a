/*
 * Checks whole strings against regular expressions for phone numbers, email addresses and ID
 * numbers. matches requires the entire text to fit, and a null text throws.
 */
package com.brabefen.framework.util;

import java.util.regex.Pattern;

/**
 * 功能：电话、邮箱、身份证号验证工具类
 */
public class PhoneValidator {

    /**
     * 是否是固定电话长度
     */
    public static boolean isTelephone(String text) {
        Pattern pattern = Pattern.compile("[0-9-()（）]{7,18}");
        return pattern.matcher(text).matches();
    }

    /**
     * 是否为移动电话
     */
    public static boolean isMobile(String text) {
        // An optional leading 0, a two-digit prefix and nine digits, which makes 11 or 12
        // characters in all.
        Pattern pattern = Pattern.compile("0?(13|14|15|17|18)[0-9]{9}");
        return pattern.matcher(text).matches();
    }

    /**
     * 是否为邮箱
     */
    public static boolean isEmail(String text) {
        Pattern pattern = Pattern.compile("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}");
        return pattern.matcher(text).matches();
    }

    /**
     * 是否为身份证号码
     */
    public static boolean isIdCard(String text) {
        // The 18-character form ends in a digit or the check character x/X.
        Pattern pattern = Pattern.compile("\\d{17}[\\dxX]|\\d{15}");
        return pattern.matcher(text).matches();
    }
}
