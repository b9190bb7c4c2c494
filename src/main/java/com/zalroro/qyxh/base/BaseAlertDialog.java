/*
 * Builds an alert dialog on a fixed frame layout that has up to three text buttons and a content
 * area filled by the subclass. The setContentView overrides do not touch the window. They only
 * store a view and optional params, which initData adds to the content container right after
 * initContentLayout runs. Button setters use views found in initViews, so they work only after
 * onCreate has run, which Dialog does on the first show or create.
 */
package com.zalroro.qyxh.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalroro.qiyuanxinhe.R;

/**
 * Function：基础弹出框，支持0~3个按钮的简单设置
 */
public abstract class BaseAlertDialog extends BaseDialog {

    private LinearLayout llRoot, llContent;
    private TextView btnLeft, btnCenter, btnRight;
    private View vDivide1, vDivide2;

    private View contentView;
    private ViewGroup.LayoutParams params;

    public BaseAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void initLayout() {
        // Must call the superclass, because this class's own setContentView overrides only store a
        // view and would never set the frame layout.
        super.setContentView(R.layout.dialog_alert_base);
    }

    @Override
    protected void initViews() {
        llRoot = (LinearLayout) findViewById(R.id.id_ll_root_alert_base);
        llContent = (LinearLayout) findViewById(R.id.id_ll_root_alert_dialog);
        btnLeft = (TextView) findViewById(R.id.id_btn_left_alert_dialog);
        btnCenter = (TextView) findViewById(R.id.id_btn_center_alert_dialog);
        btnRight = (TextView) findViewById(R.id.id_btn_right_alert_dialog);
        vDivide1 = findViewById(R.id.id_line_divide_01);
        vDivide2 = findViewById(R.id.id_line_divide_02);
    }

    @Override
    protected void initData() {
        initContentLayout();
        // If initContentLayout never calls a setContentView overload, contentView stays null and
        // the content area is left empty.
        if (contentView != null) {
            if (params != null) {
                llContent.addView(contentView, params);
            } else {
                llContent.addView(contentView);
            }
        }
        // Root width is two thirds of the screen width: for 1080 pixels, 2 * 1080 / 3 = 720.
        // Multiplying first keeps integer division to a single rounding.
        llRoot.getLayoutParams().width = 2 * outMetrics.widthPixels / 3;
    }

    @Override
    protected void setListeners() {
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent; any params stored by an earlier three-argument call remain and
        // are used when the view is added.
        contentView = View.inflate(mContext, layoutResID, null);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        contentView = view;
        this.params = params;
    }

    /**
     * 初始化弹出框内容体局部布局，布局由继承者完成（callback)
     */
    protected abstract void initContentLayout();

    /**
     * -----------------button start-------------------
     */
    public BaseAlertDialog setBtnsText(String... btnTxts) {
        // Slots beyond the third are ignored. A null or empty string leaves that button unchanged,
        // so ("", "OK") shows only the center button.
        for (int i = 0; i < btnTxts.length; i++) {
            if (i == 0) {
                setLeftBtnText(btnTxts[i]);
            } else if (i == 1) {
                setCenterBtnText(btnTxts[i]);
            } else if (i == 2) {
                setRightBtnText(btnTxts[i]);
            }
        }
        return this;
    }

    public BaseAlertDialog setLeftBtnText(String left) {
        if (!TextUtils.isEmpty(left)) {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(left);
        }
        return this;
    }

    public BaseAlertDialog setCenterBtnText(String center) {
        if (!TextUtils.isEmpty(center)) {
            btnCenter.setVisibility(View.VISIBLE);
            btnCenter.setText(center);
        }
        return this;
    }

    public BaseAlertDialog setRightBtnText(String right) {
        if (!TextUtils.isEmpty(right)) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(right);
        }
        return this;
    }

    //按钮使用时顺序为：设置text - 设置click ==> 如不调用click方法，if code can call dismiss() method when u want to do at the case
    public BaseAlertDialog setOnLeftBtnClickListener(View.OnClickListener listener) {
        // Unlike the text setters, the listener setters show the button even without text. The
        // center and right setters also show the divider before their button; the left one shows
        // no divider.
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(listener);
        return this;
    }

    //按钮使用时顺序为：设置text - 设置click ==> 如不调用click方法，if code can call dismiss() method when u want to do at the case
    public BaseAlertDialog setOnCenterBtnClickListener(View.OnClickListener listener) {
        vDivide1.setVisibility(View.VISIBLE);
        btnCenter.setVisibility(View.VISIBLE);
        btnCenter.setOnClickListener(listener);
        return this;
    }

    //按钮使用时顺序为：设置text - 设置click ==> 如不调用click方法，if code can call dismiss() method when u want to do at the case
    public BaseAlertDialog setOnRightBtnClickListener(View.OnClickListener listener) {
        vDivide2.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(listener);
        return this;
    }

    /**
     * 0, 1 and 2 select the left, center and right button; any other value does nothing. The
     * dismiss listener replaces the button's current listener, a later click setter replaces it in
     * turn, and this method does not make the button visible.
     */
    public BaseAlertDialog setCancelBtn(int btn) {
        View view = null;
        if (btn == 0) {
            view = btnLeft;
        } else if (btn == 1) {
            view = btnCenter;
        } else if (btn == 2) {
            view = btnRight;
        }
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return this;
    }

    /**
     * -----------------button end-------------------
     */

}
