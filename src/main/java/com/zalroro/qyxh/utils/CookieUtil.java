/*
 * Clears what a logged-in web view leaves behind: all of its cookies, and separately the web view
 * cache database files.
 */
package com.zalroro.qyxh.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieUtil {

    /**
     * Removes every web view cookie (the login cookies _qyc and JSESSIONID with them).
     */
    @SuppressWarnings("deprecation")
    public static void clearCookie(Context context) {
        // The sync manager must be created before getInstance is called on it; sync then writes
        // the removal to persistent storage.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Removes the web view's cache databases.
     */
    public static void clearCache(Context context) {
        // deleteDatabase returns false when a file is absent, so calling this with no cache
        // present does nothing.
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }
}
