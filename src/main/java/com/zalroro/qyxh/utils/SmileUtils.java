/*
 * Makes chat text fit for notifications by replacing each expression token with one word.
 */
package com.zalroro.qyxh.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.zalroro.qiyuanxinhe.R;

public class SmileUtils {

    /**
     * The text with each expression token ("[" + 2 or 3 characters + "]") shown as the expression
     * word, as the message notifications show it.
     */
    public static Spannable getSmiledText(Context context, String text) {
        String st = context.getResources().getString(R.string.expression);
        // The dot matches any character except a line break, so "[ab]" and "[abc]" are replaced
        // while "[a]" and "[abcd]" stay.
        return new SpannableString(text.replaceAll("\\[.{2,3}\\]", st));
    }
}
