/*
 * Encodes strings to Base64 and hashes them with MD5, returning the 16-byte digest as 32 hex
 * characters in upper or lower case. Both MD5 methods feed the string's bytes, in the platform
 * default charset, to a new MessageDigest. They then pass the digest to one of two hex helpers
 * that differ only in their digit table. Errors are logged and give null.
 */
package com.brabefen.framework.util;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * 功能：HASH工具类
 */
public class HashUtil {

    /**
     * MD5小写模式
     */
    public static final int MODE_LOWER_CASE = 0;

    /**
     * MD5大写模式
     */
    public static final int MODE_UPPER_CASE = 1;

    /**
     * 对指定字符串进行BASE64编码
     *
     * @param source 待编码字符串
     * @return BASE64编码字符串
     */
    public static String encodeBase64(String source) {
        // Base64.DEFAULT wraps output lines at 76 characters and ends with a newline, so the
        // result carries a trailing line break.
        return Base64.encodeToString(source.getBytes(),Base64.DEFAULT);
    }

    /**
     * 计算指定字符串的MD5，默认使用大写模式
     *
     * @param source 原字符串
     * @return 返回计算后的(大写模式)MD5串
     */
    public static String md5(String source) {
        String result = null;

        // A null source throws inside the try and gives null.
        try {
            // Create Hash of String
            MessageDigest instance = MessageDigest.getInstance("MD5");

            // 将字节数组传递给摘要对象
            instance.update(source.getBytes());

            // 对传递的数组执行最终更新，完成该更新，执行完成后重置该操作
            byte[] messageDigest = instance.digest();
            // Always uppercase; md5WithMode lets the caller pick the case.
            result = toUpperHex(messageDigest);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return result;
    }

    /**
     * 带模式的MD5计算
     *
     * @param source 待计算串
     * @param mode   计算模式
     * @return 返回计算后的MD5串
     */
    public static String md5WithMode(String source, int mode) {
        String result = null;

        try {
            // Create Hash of String
            MessageDigest instance = MessageDigest.getInstance("MD5");

            // 将字节数组传递给摘要对象
            instance.update(source.getBytes());

            // 对传递的数组执行最终更新，完成该更新，执行完成后重置该操作
            byte[] messageDigest = instance.digest();

            // A mode other than the two constants leaves result null.
            if (mode == MODE_UPPER_CASE) {
                result = toUpperHex(messageDigest);
            } else if (mode == MODE_LOWER_CASE) {
                result = toLowerHex(messageDigest);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return result;
    }

    /**
     * 转换大写HEX字符串
     *
     * @param messageDigest 输入字节数组
     * @return 转换后的HEX字符串
     */
    private static String toUpperHex(byte[] messageDigest) {
        // 十六进制数字
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

        // 创建用于保存每个字节的十六进制形式的字符数组
        // 乘以2是因为每个字节占两个十六进制字符
        char hexBytes[] = new char[messageDigest.length * 2];

        // 迭代字符中的每个字节
        int index = 0;
        // bt >>> 4 first widens the byte to a sign-extended int, so the & 0x0f is what keeps only
        // the high four bits. Example: byte -85 (0xAB) gives indexes 10 and 11, written as "AB".
        for (byte bt : messageDigest) {
            // 将此字节转换为十六进制形式的表示并保存在该字符的字符数组中
            hexBytes[index++] = hexDigits[(bt >>> 4) & 0x0f]; // 无符号右移
            // Masking the low four bits keeps the index within 0 to 15, also for negative bytes.
            hexBytes[index++] = hexDigits[bt & 0x0f];
        }
        return new String(hexBytes);
    }

    /**
     * 转换小写HEX字符串
     */
    private static String toLowerHex(byte[] messageDigest) {
        // 十六进制数字
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        // 创建用于保存每个字节的十六进制形式的字符数组
        char hexBytes[] = new char[messageDigest.length * 2];

        // 迭代字符中的每个字节
        int index = 0;
        for (byte bt : messageDigest) {
            // 将此字节转换为十六进制形式的表示
            // 并保存在该字符的字符数组中
            hexBytes[index++] = hexDigits[(bt >>> 4) & 0x0f]; // 无符号右移
            // Same steps as toUpperHex with lowercase digits, so 0xAB becomes "ab".
            hexBytes[index++] = hexDigits[bt & 0x0f];
        }
        return new String(hexBytes);
    }
}
