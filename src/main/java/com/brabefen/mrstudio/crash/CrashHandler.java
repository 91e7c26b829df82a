/*
 * Replaces the default uncaught-exception handler with one shared instance that catches crashes on
 * every thread. install registers it once, and setActivity stores the Activity that the optional
 * crash dialog would attach to. On a crash, buildErrorMessage flattens the throwable into text. A
 * new thread then either shows a blocking dialog whose button kills the process, or, with
 * showDialog false, logs the error and kills the process at once.
 */
package com.brabefen.mrstudio.crash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    // 用于显示崩溃对话框的Activity
    private static Activity activity;
    private static CrashHandler instance;
    // 发生异常时，是否使用对话框与用户互动
    private boolean showDialog = false;

    public static void install() {
        // Repeated calls are ignored, so the handler is registered only once.
        if (instance == null) {
            instance = new CrashHandler();
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
    }

    public static void setActivity(Activity activity) {
        CrashHandler.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable throwable) {
        final String message = buildErrorMessage(throwable);
        new Thread() {
            @Override
            public void run() {
                if (showDialog) {
                    // The dialog needs a Looper on this fresh thread. Looper.loop below then
                    // blocks to process dialog events until the button ends the process.
                    Looper.prepare();
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            activity);
                    builder.setTitle("程序崩溃啦");
                    builder.setCancelable(false);// 不关闭
                    builder.setMessage(message);
                    builder.setNeutralButton("我知道了",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    android.os.Process.killProcess(android.os.Process
                                            .myPid());
                                    System.exit(0);
                                }
                            });
                    // 创建对话框
                    AlertDialog dialog = builder.create();
                    // 显示对话框
                    dialog.show();
                    Looper.loop();
                } else {
                    Log.e("CrashHandler", message, throwable);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        }.start();
    }

    // 生成错误日志
    private String buildErrorMessage(Throwable throwable) {
        String res = "[message]\n" + throwable.getMessage();
        StackTraceElement[] arr = throwable.getStackTrace();
        for (StackTraceElement element : arr) {
            res += "\n\n[class]\n" + element.getClassName();
            res += "\n[method]\n" + element.getMethodName();
            res += "\n[line]" + element.getLineNumber();
        }
        return res;
    }
}
