package com.drarovik.burn.utils;

import android.util.Log;

/**
 * 日志；调用方写法不一，同级别的方法互为别名
 */
public class LogUtil {

    private static final String TAG = "burn";

    public static void d(String msg) {
        debug(msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void debug(String msg, Throwable tr) {
        Log.d(TAG, String.valueOf(msg), tr);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        error(msg, tr);
    }

    public static void error(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void logError(String msg, Throwable tr) {
        error(msg, tr);
    }

    public static void log(String msg, Throwable tr) {
        error(msg, tr);
    }
}
