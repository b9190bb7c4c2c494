/*
 * Alert dialog whose body is a single text view built in code, used to show a confirmation message
 * that callers set by resource id or by string.
 */
package com.zalroro.qyxh.ui.dialogs;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.base.BaseAlertDialog;
import com.zalroro.qyxh.utils.DensityUtil;

/**
 * 确认提示信息的对话框
 */
public class TextAlertDialog extends BaseAlertDialog {

    private TextView tvContent;

    public TextAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void initContentLayout() {
        tvContent = new TextView(mContext);
        tvContent.setTextColor(mContext.getResources().getColor(R.color.tv_theme_color));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are 10dp left and right and 5dp top and bottom, converted to pixels for the
        // screen density.
        params.setMargins(DensityUtil.dip2px(mContext, 10.0F), DensityUtil.dip2px(mContext, 5.0F), DensityUtil.dip2px(mContext, 10.0F), DensityUtil.dip2px(mContext, 5.0F));
        tvContent.setLayoutParams(params);

        setContentView(tvContent);
    }

    /**
     * Both overloads need initContentLayout to have run, since that is where tvContent is created;
     * this one looks the text up from a string resource id.
     */
    public void setContent(int stringResId) {
        tvContent.setText(stringResId);
    }

    public void setContent(String strContent) {
        tvContent.setText(strContent);
    }
}
