/*
 * Static logging helper that sends each message to Android's log under one tag and, when file
 * output is switched on, also appends it with a timestamp to a text file in external storage.
 * Every public warn, error, debug, info and verbose overload funnels into logWithLevel with a
 * one-letter level. That method picks an android.util.Log call from the message level and the
 * configured LOG_LEVEL, then calls appendToFile if WRITE_TO_FILE is set. deleteOldLogFile works on
 * its own, removing a date-prefixed file whose date comes from getCutoffDate. All settings are
 * static fields shared by every caller.
 */
package com.brabefen.mrstudio.ilive;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FileLogger {
    private static final String TAG = "mylog";//写入android的log日志中的TAG标签
    /**
     * Master switch: when false, logWithLevel drops every message, including the file copy.
     */
    private static Boolean ENABLED = true;//是否写入LOG日志
    private static Boolean WRITE_TO_FILE = false;//是否写入文件标志
    /**
     * Filter letter: 'v' lets each level reach its own Log call; 'e', 'w' or 'd' admit only that
     * level, and 'd' also admits info messages.
     */
    private static char LOG_LEVEL = 'v';
    private static String LOG_DIR = Environment.getExternalStorageDirectory().toString();//存储日志的Android设备的文件夹
    /**
     * Days subtracted from today by getCutoffDate; with 0 the cutoff date is today.
     */
    private static int DAYS_OFFSET = 0;
    private static String LOG_FILE_NAME = "TuobaLog.txt";//LOG日志的文件名
    private static SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//日期格式化类
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The Object overloads call toString first, so a null argument throws NullPointerException
     * before anything is logged.
     */
    public static void warn(Object object){
        logWithLevel(object.toString(),'w');
    }

    public static void error(Object object){
        logWithLevel(object.toString(),'e');
    }

    public static void debug(Object object){
        logWithLevel(object.toString(), 'd');
    }

    public static void info(Object object){
        logWithLevel(object.toString(), 'i');
    }

    public static void verbose(Object object){
        logWithLevel(object.toString(),'v');
    }

    public static void warn(String log){
        logWithLevel(log,'w');
    }

    public static void error(String log){
        logWithLevel(log,'e');
    }

    public static void debug(String log){
        logWithLevel(log, 'd');
    }

    public static void info(String log){
        logWithLevel(log, 'i');
    }

    public static void verbose(String log){
        logWithLevel(log,'v');
    }

    /**
     * A message that fails its level test is not dropped: it falls to the else branch and goes out
     * through Log.v. Example: with LOG_LEVEL 'e', a debug call skips the 'e', 'w', 'd' and 'i'
     * tests and is printed as verbose.
     */
    private static void logWithLevel(String log,char level){
        if(ENABLED){
            if('e' == level && ('e' == LOG_LEVEL || 'v' == LOG_LEVEL)){
                android.util.Log.e(TAG, log);
            }else if('w' == level && ('w' == LOG_LEVEL || 'v' == LOG_LEVEL)){
                android.util.Log.w(TAG,log);
            }else if('d' == level && ('d' == LOG_LEVEL || 'v' == LOG_LEVEL )){
                android.util.Log.d(TAG, log);
            }else if('i' == level && ('d' == LOG_LEVEL || 'v' == LOG_LEVEL )) {
                android.util.Log.i(TAG, log);
            }else {
                android.util.Log.v(TAG,log);
            }
            // The file copy ignores the LOG_LEVEL filter, so every enabled message is appended
            // when WRITE_TO_FILE is true.
            if(WRITE_TO_FILE){
                appendToFile(String.valueOf(level),log);
            }
        }
    }

    private static void appendToFile(String level,String log){
        Date now = new Date();
        String date = DATE_FORMAT.format(now);
        String timestamp = TIMESTAMP_FORMAT.format(now);
        // Line layout is timestamp, four spaces, the level letter, four spaces, the text mylog,
        // four spaces, then the message.
        String fullMessage = timestamp+"    "+level+"    mylog    "+log;

        File logFile = new File(LOG_DIR,LOG_FILE_NAME);
        try {
            // Opening in append mode keeps earlier lines; each call reopens the same undated file.
            FileWriter fileWriter = new FileWriter(logFile,true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(fullMessage);
            bufferedWriter.newLine();
            bufferedWriter.close();
            fileWriter.close();
        }catch (IOException e){
            // I/O failures are printed and swallowed, so the caller never learns that a line was
            // not written.
            e.printStackTrace();
        }
    }

    public static void deleteOldLogFile() {
        // The target name is the formatted date followed directly by LOG_FILE_NAME; if no such
        // file exists nothing happens, and the result of delete is not checked.
        Date oldDate = getCutoffDate();
        String date = DATE_FORMAT.format(oldDate);
        File oldFile = new File(LOG_DIR, date + LOG_FILE_NAME);
        if (oldFile.exists()) {
            oldFile.delete();//如果存在该日期的log日志，删除它
        }
    }

    private static Date getCutoffDate() {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Calendar is lenient by default, so a negative day rolls back into the previous month:
        // with DAYS_OFFSET 7 on the 3rd, day -4 becomes a date near the end of the prior month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DATE) - DAYS_OFFSET);
        Date daysAgo = calendar.getTime();
        return daysAgo;
    }

}
