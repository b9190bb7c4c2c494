/*
 * Small stateless helpers shared by screens and services. They check connectivity, convert picker
 * values to and from the "yyyy-MM-dd" and "HH:mm" strings shown in forms, and give a one-line
 * digest of a chat message. UpImageUtils calls the connectivity check before it starts each
 * upload.
 */
package com.zalroro.qyxh.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zalroro.qiyuanxinhe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    /**
     * True only when there is an active network and it reports connected; with no active network,
     * as in airplane mode, getActiveNetworkInfo gives null and the result is false.
     */
    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "yyyy-MM-dd"; month is zero-based, as DatePickerDialog and Calendar give it.
     */
    public static String date2Str(int year, int month, int day) {
        // The month is raised by one and every field is zero-padded, so month 0 and day 9 come out
        // as "01" and "09".
        return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day);
    }

    /**
     * "HH:mm", the form of the time fields; seconds are not shown.
     */
    public static String time2Str(int hour, int minute, int second) {
        return String.format(Locale.CHINA, "%02d:%02d", hour, minute);
    }

    /**
     * Parses "yyyy-MM-dd"; null when the text is not such a date.
     */
    public static Date str2Date(String str) {
        try {
            // A new formatter is made on each call, because SimpleDateFormat keeps mutable state
            // and cannot be shared across threads.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A message as one line of text: its text, or the word for its kind.
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        switch (message.getType()) {
        case LOCATION:
            return context.getString(R.string.location);
        case IMAGE:
            return context.getString(R.string.picture);
        case TXT:
            // The cast assumes every TXT message carries a TextMessageBody.
            return ((TextMessageBody) message.getBody()).getMessage();
        case VOICE:
            return context.getString(R.string.voice_call);
        case FILE:
            return context.getString(R.string.file);
        default:
            // Types not listed above give an empty string rather than null.
            return "";
        }
    }
}
