/*
 * Time picker dialog with a transparent window background, plus a Builder that defaults to the
 * current time and picks the themed or unthemed constructor. The Builder caches the dialog it
 * makes, so repeated create or show calls return that same instance.
 */
package com.zalroro.qyxh.ui.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.util.Calendar;

/**
 * 时间滚轮选择器
 *
 * to use QYTimePickerDialog.Builder(this) .setOnTimeSetListener(new OnTimeSetListener() {
 *
 * @Override public void onTimeSet(TimePicker view, int h, int m) {
 *           showText(getText() + "\n" + " " + h + ":" + m); } }) .setHour(22) .setMinute(01) .create() .show();
 */
public class QYTimePickerDialog extends TimePickerDialog {

    public QYTimePickerDialog(Context context, OnTimeSetListener callBack, int hour, int minute, boolean is24Hour) {
        super(context, callBack, hour, minute, is24Hour);
        // Clears the window background so only the picker's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public QYTimePickerDialog(Context context, int theme, OnTimeSetListener listener, int hour, int minute, boolean is24Hour) {
        super(context, theme, listener, hour, minute, is24Hour);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Free slot for the caller; the dialog itself never reads it.
     */
    private Object tag;

    public Object getTag() {
        return tag;
    }

    /**
     * 存放对应的位置，用于辨别
     *
     * @param tag
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public static class Builder {

        private QYTimePickerDialog dialog;
        private Context context;
        private OnTimeSetListener listener;
        /**
         * Hour is read from Calendar.HOUR_OF_DAY, so it runs 0 to 23.
         */
        private int hour, minute;
        private int theme;
        /**
         * Stays false unless set, so the picker uses the 12-hour style by default.
         */
        private boolean is24Hour;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnTimeSetListener(OnTimeSetListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setMinute(int minute) {
            this.minute = minute;
            return this;
        }

        public Builder setHour(int hour) {
            this.hour = hour;
            return this;
        }

        public Builder setIs24Hour(boolean is24Hour) {
            this.is24Hour = is24Hour;
            return this;
        }

        public QYTimePickerDialog create() {
            // Once built, the dialog is reused, so setter calls made after create or show do not
            // change what is returned.
            if (dialog != null)
                return dialog;
            // Both 0 is treated as unset, so asking for exactly 0:00 gives the current time
            // instead; 0:30 or 12:00 is kept.
            if (hour == 0 && minute == 0) {
                Calendar calendar = Calendar.getInstance();
                setHour(calendar.get(Calendar.HOUR_OF_DAY)).setMinute(calendar.get(Calendar.MINUTE));
            }
            // A theme of 0 means none was set, so the constructor without a theme is used.
            if (theme == 0) {
                dialog = new QYTimePickerDialog(context, listener, hour, minute, is24Hour);
            } else {
                dialog = new QYTimePickerDialog(context, theme, listener, hour, minute, is24Hour);
            }
            return dialog;
        }

        public void show() {
            create().show();
        }
    }

}
