/*
 * Null-tolerant tests for empty and blank strings.
 */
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
        // trim drops leading and trailing characters up to the space character, so "  " is blank
        // but not empty.
        return (message == null) || (message.trim().equals(""));
    }

    /**
     * 字符串是否为null或长度为0
     */
    public static boolean isEmpty(String message) {
        return (message == null) || (message.length() == 0);
    }

    public static boolean isNotEmpty(String message) {
        return !isEmpty(message);
    }
}
