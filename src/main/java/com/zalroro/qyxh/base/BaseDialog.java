/*
 * Fixes the setup order for dialogs. onCreate clears the window background and title bar, then
 * calls initLayout, initViews, initData and setListeners in that order, so each step can rely on
 * the views the previous one made. Screen metrics are read once, at construction, for subclasses
 * to size their layouts.
 */
package com.zalroro.qyxh.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

/**
 * Function：基础弹出框
 */
public abstract class BaseDialog extends Dialog {

    protected Context mContext;
    protected DisplayMetrics outMetrics;
    //对象标记
    private Object tag;


    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature must be called before any content is set, which is why it runs ahead of
        // initLayout.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initLayout();
        initViews();
        initData();
        setListeners();
    }

    /**
     * 初始化对话框布局
     */
    protected abstract void initLayout();

    /**
     * 初始化对话框控件
     */
    protected abstract void initViews();

    /**
     * 初始化对话框数据
     */
    protected abstract void initData();

    /**
     * 设置监听事件
     */
    protected abstract void setListeners();

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
