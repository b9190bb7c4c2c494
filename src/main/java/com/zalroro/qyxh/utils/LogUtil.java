/*
 * Thin wrappers over android.util.Log at debug and info level; the one-argument debug logs under
 * the fixed tag "LogUtil".
 */
package com.zalroro.qyxh.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
