/*
 * Converts between Date, epoch milliseconds and strings in a few fixed patterns: a compact
 * digit-only form, a dashed date with a spaced time, and an ISO form with a 'T' separator. Every
 * method builds its own SimpleDateFormat on each call. Every method also catches any exception,
 * logs its message through Logger and returns null, so null input or text that doesn't match gives
 * null rather than an exception. Formatting and parsing use the device's default locale and time
 * zone.
 */
package com.brabefen.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能：日期时间解析
 *
 */
public class DateParser {

    /**
     * Same pattern as COMPACT_DATETIME_FORMAT; parseCompactDateTime uses this one.
     */
    private static final String INTACT_FORMAT          = "yyyyMMddHHmmss";
    private static final String COMPACT_DATE_FORMAT    = "yyyyMMdd";
    private static final String COMPACT_DATETIME_FORMAT= "yyyyMMddHHmmss";
    private static final String STANDARD_DATETIME_FORMAT= "yyyy-MM-dd HH:mm:ss";
    private static final String STANDARD_DATE_FORMAT    = "yyyy-MM-dd";
    private static final String ISO_FORMAT             = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Identical to STANDARD_DATETIME_FORMAT, so parseDateTime reads the spaced form and not the
     * 'T' form.
     */
    private static final String ISO_DATETIME_FORMAT     = "yyyy-MM-dd HH:mm:ss";

    public static String formatIsoToDateTime(String time) {
        String result = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(ISO_FORMAT); // SimpleDateFormat不是线程安全的
            // parse reads from the start of the text and ignores anything after the seconds, so a
            // trailing fraction or zone suffix is dropped rather than rejected.
            Date date = sdf.parse(time);
            // The same formatter is reused with a new pattern, and the parsed instant is kept, so
            // for valid input the output differs only by a space in place of the 'T'.
            sdf.applyPattern(STANDARD_DATETIME_FORMAT);
            result = sdf.format(date);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return result;
    }

    public static String formatDateTime(Date time) {
        String result = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(STANDARD_DATETIME_FORMAT);
            result = sdf.format(time);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return result;
    }

    public static String formatDate(Date time) {
        String result = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(STANDARD_DATE_FORMAT);
            result = sdf.format(time);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return result;
    }

    public static String formatCompact(Date time) {
        String result = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(COMPACT_DATETIME_FORMAT);
            result = sdf.format(time);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return result;
    }

    public static Date parseCompactDate(String time) {
        Date date = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(COMPACT_DATE_FORMAT);
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing: month 13 becomes January of the next year.
            date = sdf.parse(time);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return date;
    }

    public static Date parseCompactDateTime(String time) {
        Date date = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(INTACT_FORMAT);
            date = sdf.parse(time);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return date;
    }

    public static Date parseDateTime(String time) {
        Date date = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(ISO_DATETIME_FORMAT);
            date = sdf.parse(time);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return date;
    }

    public static String formatMillis(long time) {
        String result = null;

        try {
            // time counts milliseconds since the Unix epoch, and the default time zone decides the
            // wall-clock time printed.
            Date date = new Date(time);
            SimpleDateFormat sdf = new SimpleDateFormat(STANDARD_DATETIME_FORMAT);
            result = sdf.format(date);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return result;
    }

    public static String format(Date time, String pattern) {
        String result = null;

        try {
            // An invalid pattern throws IllegalArgumentException here, which is caught and gives
            // null.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            result = sdf.format(time);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return result;
    }
}
