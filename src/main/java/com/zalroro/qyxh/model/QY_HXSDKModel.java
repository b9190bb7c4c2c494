/*
 * Implements the profile and settings contract on top of the app's default SharedPreferences, and
 * passes contact lists through to UserDao. Every method looks up the preferences again from the
 * stored context instead of caching them, so all instances in the same app read and write one
 * shared store. Profile strings sit under fixed keys and read back as null until saved. Alert
 * flags are stored per user under the user name plus a suffix and read back as true when missing,
 * while the speaker flag uses one key for all users.
 */
package com.zalroro.qyxh.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zalroro.qyxh.db.UserDao;
import com.zalroro.qyxh.entity.User;

import java.util.List;
import java.util.Map;

/**
 * SDK Model实现，数据保存在SharedPreferences中
 */
public class QY_HXSDKModel extends HXSDKModel {
    // shared preferences
    private static final String PREF_USERNAME = "username";
    /**
     * Keys for the profile strings, where each pair of save and get methods uses exactly one of
     * them.
     */
    private static final String PREF_USERNICK = "usernick";
    private static final String PREF_USERAVATAR = "useravatar";
    private static final String PREF_USERPWD = "userpwd";
    private static final String PREF_USERGRADE = "usergrade";
    private static final String PREF_USERPOINTS = "userpoints";
    private static final String PREF_BBSUSERID = "bbsuserid";
    private static final String PREF_USERGRADE_IMG = "usergradeimg";

    /**
     * Context used for every preferences lookup, for the UserDao instances and for the package
     * name.
     */
    private Context mContext;

    /**
     * Suffixes appended to a user name, so user alice's notification flag lives under the key
     * alice_is_notification.
     */
    private static final String IS_NOTIFICATION = "_is_notification";
    private static final String IS_SOUND = "_is_sound";
    private static final String IS_VIBRATE = "_is_vibrate";
    /**
     * The speaker key has no leading underscore because it is stored on its own, not after a user
     * name.
     */
    private static final String IS_SPEAKER = "is_speaker";

    public QY_HXSDKModel(Context ctx) {
        mContext = ctx;
    }


    /**
     * A fresh UserDao is created for each call, and true is returned no matter what the DAO does
     * with the list.
     */
    public boolean saveContactList(List<User> contactList) {
        UserDao dao = new UserDao(mContext);
        dao.saveContactList(contactList);
        return true;
    }

    /**
     * Reads the contacts through a new UserDao, and the map comes back exactly as the DAO builds
     * it.
     */
    public Map<String, User> getContactList() {
        UserDao dao = new UserDao(mContext);
        return dao.getContactList();
    }

    /**
     * 设置接收到新消息是否通知与更新UI
     */
    @Override
    public void setSettingMsgNotification(String username, boolean enabled) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // commit writes synchronously before returning, but its boolean result is dropped here, so
        // callers get no success report.
        pref.edit().putBoolean(username + IS_NOTIFICATION, enabled).commit();
    }

    /**
     * 获取新消息是否通知与更新UI标志
     */
    @Override
    public boolean getSettingMsgNotification(String username) {
        // Starts as true so a null or empty user name means notifications on, without touching
        // preferences.
        boolean b=true;
        if(!TextUtils.isEmpty(username)){
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            // A user who has never changed the setting also gets true from the default argument.
            b= pref.getBoolean(username + IS_NOTIFICATION,
                    true);
        }
        return b;
    }

    /**
     * 设置接收到消息是否有声音提示
     */
    @Override
    public void setSettingMsgSound(String username, boolean enabled) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // Same key pattern as the notification flag, with the sound suffix.
        pref.edit().putBoolean(username + IS_SOUND, enabled).commit();
    }

    /**
     * 获取消息声音提示标志
     */
    @Override
    public boolean getSettingMsgSound(String username) {
        // Null or empty user names fall back to sound on, like the notification getter.
        boolean b = true;
        if (!TextUtils.isEmpty(username)) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            b= pref.getBoolean(username + IS_SOUND,
                    true);
        }
        return b;
    }

    /**
     * 设置接收到消息是否 有震动提示
     */
    @Override
    public void setSettingMsgVibrate(String username, boolean enabled) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        pref.edit().putBoolean(username + IS_VIBRATE, enabled).commit();
    }

    /**
     * 获取消息震动提示标志
     */
    @Override
    public boolean getSettingMsgVibrate(String username) {
        boolean b=true;
        if(!TextUtils.isEmpty(username)){
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            // Missing vibrate settings read as on, so only an explicit false disables vibration.
            b= pref.getBoolean(username + IS_VIBRATE, true);
        }
        return b;
    }

    /**
     * 设置发送消息是否使用扬声器
     */
    @Override
    public void setSettingMsgSpeaker(boolean enabled) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // Not tied to any user, so one value serves whoever is logged in.
        pref.edit().putBoolean(IS_SPEAKER, enabled).commit();
    }

    /**
     * 获取发送消息扬声器模式标志
     */
    @Override
    public boolean getSettingMsgSpeaker() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // Speaker mode is on until setSettingMsgSpeaker(false) is stored.
        return pref.getBoolean(IS_SPEAKER, true);
    }

    @Override
    public boolean saveHXId(String username) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // Returns commit's result, which is true only when the new value was written to storage.
        return pref.edit().putString(PREF_USERNAME, username).commit();
    }

    @Override
    public String getHXId() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // null signals that no id has been saved yet.
        return pref.getString(PREF_USERNAME, null);
    }

    @Override
    public boolean saveNick(String nick) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return pref.edit().putString(PREF_USERNICK, nick).commit();
    }

    @Override
    public String getNick() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return pref.getString(PREF_USERNICK, null);
    }

    @Override
    public boolean saveAvatar(String avatar) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return pref.edit().putString(PREF_USERAVATAR, avatar).commit();
    }

    @Override
    public String getAvatar() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return pref.getString(PREF_USERAVATAR, null);
    }

    @Override
    public boolean savePassword(String pwd) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return pref.edit().putString(PREF_USERPWD, pwd).commit();
    }

    @Override
    public String getPwd() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return pref.getString(PREF_USERPWD, null);
    }

    @Override
    public boolean saveGrade(String grade) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return pref.edit().putString(PREF_USERGRADE, grade).commit();
    }

    @Override
    public String getGrade() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // Grade, points and the forum user id are stored and returned as strings, and no numeric
        // conversion happens here.
        return pref.getString(PREF_USERGRADE, null);
    }

    @Override
    public boolean savePoints(String points) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return pref.edit().putString(PREF_USERPOINTS, points).commit();
    }

    @Override
    public String getPoints() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return pref.getString(PREF_USERPOINTS, null);
    }

    @Override
    public String getBbsuserid() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return pref.getString(PREF_BBSUSERID, null);
    }

    @Override
    public boolean saveBbsuserid(String bbsuserid) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return pref.edit().putString(PREF_BBSUSERID, bbsuserid).commit();
    }

    @Override
    public String getAppProcessName() {
        // Returns the package name, which Android also uses as the default name of the app's main
        // process.
        return mContext.getPackageName();
    }

    @Override
    public boolean saveGradeImg(String gradeImg) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return pref.edit().putString(PREF_USERGRADE_IMG, gradeImg).commit();
    }

    @Override
    public String getGradeImg() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // Like the other profile getters, this returns null until saveGradeImg has stored a value.
        return pref.getString(PREF_USERGRADE_IMG, null);
    }
}
