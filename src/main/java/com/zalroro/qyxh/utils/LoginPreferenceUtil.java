/*
 * Keeps login cookie, session, Wv cookie and menu strings in a private SharedPreferences file
 * named saveCookieInfo through a process-wide singleton. init(Context) must run once before
 * getInstance(), which otherwise throws a RuntimeException. Later init calls are ignored, so the
 * first context wins. The SharedPreferences and its single Editor sit in static fields shared by
 * every caller, and each save or clear commits synchronously.
 */
package com.zalroro.qyxh.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LoginPreferenceUtil {
    public static final String PREFERENCE_NAME = "saveCookieInfo";
    private static final String SHARED_KEY_LOGIN_COOKIE = "shared_key_login_cookie";
    private static final String SHARED_KEY_LOGIN_SESSION = "shared_key_login_session";
    private static final String SHARED_KEY_WV_COOKIE = "shared_key_wv_cookie";
    private static final String SHARE_KEY_MENU = "share_key_menu";

    private static LoginPreferenceUtil mPreferenceUtils;
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * Only changes how isLogin() judges the stored values; starts false.
     */
    private boolean isDebug = false;

    private LoginPreferenceUtil(Context cxt) {
        mSharedPreferences = cxt.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        // One Editor is kept and reused; every write path calls commit(), so values reach disk
        // before the method returns.
        editor = mSharedPreferences.edit();
    }

    public void setDebug(boolean debug) {
        this.isDebug = debug;
    }

    public synchronized static void init(Context cxt) {
        if (mPreferenceUtils == null) {
            mPreferenceUtils = new LoginPreferenceUtil(cxt);
        }
    }

    public static LoginPreferenceUtil getInstance() {
        if (mPreferenceUtils != null) {
            return mPreferenceUtils;
        } else {
            throw new RuntimeException("please init first!");
        }
    }

    public void saveLoginCookie(String key) {
        editor.putString(SHARED_KEY_LOGIN_COOKIE, key);
        editor.commit();
    }

    public void savemenu(String key) {
        editor.putString(SHARE_KEY_MENU, key);
        editor.commit();
    }

    public String getLoginCookie() {
        // Missing keys read as an empty string here and in the session and Wv cookie getters,
        // which is what isLogin() tests for, while getmenu() returns null when no menu was saved.
        return mSharedPreferences.getString(SHARED_KEY_LOGIN_COOKIE, "");
    }

    public String getmenu() {
        return mSharedPreferences.getString(SHARE_KEY_MENU, null);
    }

    /**
     * Wipes every key in the file, the Wv cookie included, unlike clear().
     */
    public void destroyShareInfo() {
        editor.clear();
        editor.commit();
    }

    public void saveLoginSession(String key) {
        editor.putString(SHARED_KEY_LOGIN_SESSION, key);
        editor.commit();
    }

    public String getLoginSession() {
        return mSharedPreferences.getString(SHARED_KEY_LOGIN_SESSION, "");
    }


    public void saveWvCookie(String key) {
        editor.putString(SHARED_KEY_WV_COOKIE, key);
        editor.commit();
    }


    public String getWvCookie() {
        return mSharedPreferences.getString(SHARED_KEY_WV_COOKIE, "");
    }

    /**
     * 判断是否登录
     * 调试模式下有登录cookie或session即算登录，否则两者都有才算登录
     */
    public boolean isLogin() {
        boolean isLogin = false;
        if (isDebug) {
            if (!TextUtils.isEmpty(getLoginCookie()) || !TextUtils.isEmpty(getLoginSession())) {
                isLogin = true;
            }
        } else {
            if (TextUtils.isEmpty(getLoginCookie()) || TextUtils.isEmpty(getLoginSession())) {
                isLogin = false;
            } else {
                isLogin = true;
            }
        }

        return isLogin;
    }

    /**
     * Removes only cookie, session and menu, so the Wv cookie survives.
     */
    public void clear() {
        editor.remove(SHARED_KEY_LOGIN_COOKIE);
        editor.remove(SHARED_KEY_LOGIN_SESSION);
        editor.remove(SHARE_KEY_MENU);
        editor.commit();
    }

}
