/*
 * Writes Android log entries at each level, tagging them with the calling class's fully qualified
 * name and prefixing the calling method and line. Every public method captures a stack trace,
 * takes the caller's frame and passes it to buildMessage, so these methods must be called directly
 * from the code being logged. The short methods log, d, e and i repeat debug, error and info.
 */
package com.brabefen.framework.util;

import android.util.Log;

/**
 * 功能：日志工具类
 *
 */
public class Logger {

    /**
     * 打印debug级别日志
     *
     * @param message 日志信息
     */
    public static void debug(String message) {
        Throwable tr = new Throwable();
        StackTraceElement[] stackTrace = tr.getStackTrace();
        // Index 0 is this method, where the Throwable was created, and index 1 is its caller.
        // Wrapping these calls in another helper would report the helper instead.
        StackTraceElement element = stackTrace[1];
        // This class applies no level filter, so every call logs, and each call builds a full
        // stack trace.
        Log.d(element.getClassName(), buildMessage(element, message));
    }

    /**
     * 打印error级别日志
     *
     * @param message 日志信息
     */
    public static void error(String message) {
        Throwable tr = new Throwable();
        StackTraceElement[] stackTrace = tr.getStackTrace();
        StackTraceElement element = stackTrace[1];
        Log.e(element.getClassName(), buildMessage(element, message));
    }

    /**
     * 打印info级别日志
     *
     * @param message 日志信息
     */
    public static void info(String message) {
        Throwable tr = new Throwable();
        StackTraceElement[] stackTrace = tr.getStackTrace();
        StackTraceElement element = stackTrace[1];
        Log.i(element.getClassName(), buildMessage(element, message));
    }

    /**
     * 打印verbose级别日志
     *
     * @param message 日志信息
     */
    public static void verbose(String message) {
        Throwable tr = new Throwable();
        StackTraceElement[] stackTrace = tr.getStackTrace();
        StackTraceElement element = stackTrace[1];
        Log.v(element.getClassName(), buildMessage(element, message));
    }

    /**
     * 打印warning级别日志
     *
     * @param message 日志信息
     */
    public static void warn(String message) {
        Throwable tr = new Throwable();
        StackTraceElement[] stackTrace = tr.getStackTrace();
        StackTraceElement element = stackTrace[1];
        Log.w(element.getClassName(), buildMessage(element, message));
    }

    /**
     * 打印What a Terrible Failure级别日志
     *
     * @param message 日志信息
     */
    public static void wtf(String message) {
        Throwable tr = new Throwable();
        StackTraceElement[] stackTrace = tr.getStackTrace();
        StackTraceElement element = stackTrace[1];
        Log.wtf(element.getClassName(), buildMessage(element, message));
    }

    /**
     * 构建日志信息
     */
    private static String buildMessage(StackTraceElement element, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("method:").append(element.getMethodName());
        // getLineNumber is negative when the class carries no line information.
        sb.append(", line:").append(element.getLineNumber());
        sb.append(", message:").append(message);
        sb.append("]");

        return sb.toString();
    }

    /**
     * 打印debug级别日志（跟踪信息）
     */
    public static void log(String message) {
        StackTraceElement element = new Throwable().getStackTrace()[1];
        Log.d(element.getClassName(), buildMessage(element, message));
    }

    public static void d(String message) {
        StackTraceElement element = new Throwable().getStackTrace()[1];
        Log.d(element.getClassName(), buildMessage(element, message));
    }

    public static void e(String message) {
        StackTraceElement element = new Throwable().getStackTrace()[1];
        Log.e(element.getClassName(), buildMessage(element, message));
    }

    public static void i(String message) {
        StackTraceElement element = new Throwable().getStackTrace()[1];
        Log.i(element.getClassName(), buildMessage(element, message));
    }
}
