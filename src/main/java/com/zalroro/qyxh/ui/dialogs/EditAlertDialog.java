/*
 * Alert dialog whose body is a single text field built in code; callers prefill it with setInput
 * and read the trimmed text back with getInput.
 */
package com.zalroro.qyxh.ui.dialogs;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.base.BaseAlertDialog;
import com.zalroro.qyxh.utils.DensityUtil;

/**
 * 文字输入对话框
 */
public class EditAlertDialog extends BaseAlertDialog {

    private EditText etInput;

    public EditAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void initContentLayout() {
        etInput = new EditText(mContext);
        etInput.setTextColor(mContext.getResources().getColor(R.color.tv_theme_color));
        etInput.setBackgroundResource(R.drawable.qy_input);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are 10dp left and right and 5dp top and bottom, converted to pixels for the
        // screen density.
        params.setMargins(DensityUtil.dip2px(mContext, 10.0F), DensityUtil.dip2px(mContext, 5.0F), DensityUtil.dip2px(mContext, 10.0F), DensityUtil.dip2px(mContext, 5.0F));
        etInput.setLayoutParams(params);

        setContentView(etInput);
    }

    /**
     * Leading and trailing whitespace is dropped, so a field of only spaces returns an empty
     * string. Both accessors need initContentLayout to have run, since that is where etInput is
     * created.
     */
    public String getInput() {
        return etInput.getText().toString().trim();
    }

    public void setInput(String text) {
        etInput.setText(text);
    }
}
