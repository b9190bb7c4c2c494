/*
 * Reads, writes and removes string values in the application's SharedPreferences. The instance is
 * fetched from ZalroroApplication on first use and then cached in a static field.
 */
package com.zalroro.common.util;

import android.content.SharedPreferences;

import com.zalroro.common.application.ZalroroApplication;

public class SharePrefUtil {

    private static SharedPreferences _sp;

    private static SharedPreferences getSP() {
        if (_sp == null) {
            _sp = ZalroroApplication.getSharedPref();
        }
        return _sp;
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor edit = getSP().edit();
        edit.putString(key, value);
        // commit writes synchronously and returns only once the value is stored.
        edit.commit();
    }

    public static String getString(String key, String defValue) {
        return getSP().getString(key, defValue);
    }

    public static void removeKey(String key) {
        if (!StringUtils.isNullOrEmpty(key)) {
            SharedPreferences.Editor edit = getSP().edit();
            edit.remove(key);
            edit.commit();
        }
    }
}
