/*
 * Date picker dialog with a transparent window background, plus a Builder that fills in today's
 * date when no date was set and picks the themed or unthemed constructor. The Builder keeps the
 * dialog it makes, so create and show hand back that same instance on later calls.
 */
package com.zalroro.qyxh.ui.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.util.Calendar;

/**
 * 日期滚轮选择器
 *
 * to use QYDatePickerDialog.Builder(this) .setOnDateSetListener(new OnDateSetListener() {
 *
 * @Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
 *
 *           } }).setYear(2012) .setMonthOfYear(2) .setDayOfMonth(16) .create() .show();
 */
public class QYDatePickerDialog extends DatePickerDialog {

    /**
     * Free slot for the caller, e.g. to tell apart which field opened the picker; the dialog
     * itself never reads it.
     */
    private Object tag;

    public QYDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        // Clears the window background so only the picker's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public QYDatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Setters return the Builder for chaining; month follows Calendar.MONTH, where January is 0.
     */
    public static class Builder {

        private QYDatePickerDialog dialog;
        private Context context;
        private OnDateSetListener listener;
        private int year;
        private int monthOfYear;
        private int dayOfMonth;
        private int theme;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnDateSetListener(OnDateSetListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setYear(int year) {
            this.year = year;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setMonthOfYear(int monthOfYear) {
            this.monthOfYear = monthOfYear;
            return this;
        }

        public Builder setDayOfMonth(int dayOfMonth) {
            this.dayOfMonth = dayOfMonth;
            return this;
        }

        public QYDatePickerDialog create() {
            // Once built, the dialog is reused, so setter calls made after create or show do not
            // change what is returned.
            if (dialog != null)
                return dialog;
            // Today's date is used only when all three fields are 0; setting only the year leaves
            // month 0 and day 0, which are passed through unchanged.
            if (year == 0 && monthOfYear == 0 && dayOfMonth == 0) {
                Calendar calendar = Calendar.getInstance();
                setYear(calendar.get(Calendar.YEAR)).setMonthOfYear(calendar.get(Calendar.MONTH)).setDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
            }
            // A theme of 0 means none was set, so the constructor without a theme is used.
            if (theme == 0) {
                dialog = new QYDatePickerDialog(context, listener, year, monthOfYear, dayOfMonth);
            } else {
                dialog = new QYDatePickerDialog(context, theme, listener, year, monthOfYear, dayOfMonth);
            }
            return dialog;
        }

        public void show() {
            create().show();
        }
    }
}
