package com.brabefen.mrstudio.ilive.log;

import com.brabefen.mrstudio.ilive.FileLogger;

/**
 * Tagged logging for the live room, written through FileLogger.
 */
public class LiveLogger {

    public static void info(String tag, String msg) {
        FileLogger.info(tag + "|" + msg);
    }

    public static void warn(String tag, String msg) {
        FileLogger.warn(tag + "|" + msg);
    }

    public static void log(String tag, String msg) {
        FileLogger.debug(tag + "|" + msg);
    }
}
