/*
 * Makes a span of text act as a link that stays inside the app. Clicking it logs the stored url
 * and opens CameraResultActivity, passing the url under the "camera_result" extra. The context
 * given at construction is the one that launches the activity.
 */
package com.zalroro.qyxh.views;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zalroro.qyxh.ui.activities.CameraResultActivity;
import com.zalroro.qyxh.utils.LogUtil;

/**
 * 文件描述：自定义文本链接，点击后打开结果页
 */

public class QYUrlSpan extends ClickableSpan {

    private String url;
    private Context context;

    public QYUrlSpan(String url, Context ctx) {
        this.url = url;
        this.context = ctx;
    }

    @Override
    public void onClick(View widget) {
        LogUtil.debug("App URL Span : " + this.url);
        Intent intent = new Intent(context, CameraResultActivity.class);
        intent.putExtra("camera_result", this.url);
        context.startActivity(intent);
    }
}
