/*
 * Base Application that stores its context in a static field during onCreate. The static helpers
 * read preferences and named string resources through that field, so they work only after onCreate
 * has run.
 */
package com.zalroro.common.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Base Application: keeps the application context for code that has none of its own.
 */
public class ZalroroApplication extends Application {

    public static Context APP_CONTEXT;

    @Override
    public void onCreate() {
        super.onCreate();
        APP_CONTEXT = getApplicationContext();
    }

    public static SharedPreferences getSharedPref() {
        return PreferenceManager.getDefaultSharedPreferences(APP_CONTEXT);
    }

    /**
     * Looks a string resource up by its name, e.g. "BASE_URL".
     */
    public static String getStringResource(String name) {
        // When no string has that name, getIdentifier returns 0, and getString then throws
        // Resources.NotFoundException.
        int id = APP_CONTEXT.getResources().getIdentifier(name, "string",
                APP_CONTEXT.getPackageName());
        return APP_CONTEXT.getString(id);
    }
}
