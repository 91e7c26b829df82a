package com.brabefen.framework.util;

/**
 * 功能：字符串工具类
 *
 */
public class StringUtils {

    /**
     * 字符串是否为空
     */
    public static boolean isBlank(String message) {
        // trim() strips only characters up to U+0020, so text made of full-width spaces (U+3000)
        // is not blank.
        return (message == null) || (message.trim().equals(""));
    }
}
