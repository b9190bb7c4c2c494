/*
 * Error-level logging helper that writes a tag and a message to the Android log.
 */
package com.zalroro.common;

import android.util.Log;

public class MLog {

    /**
     * A null message (e.g. from an exception without one) is logged as "null".
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
