/*
 * Collects a loan approval form with title, content, amount, reason and time boxes, plus a company
 * from FragmentSQ's spinner. The title passed to setTitle is cached and copied into its box when
 * onCreateView builds the view, so it can be set either before or after that. Every getter,
 * emptiness check and cleanAll works on the live EditTexts and needs the view to exist. Getters
 * return the text trimmed.
 */
package com.zalroro.qyxh.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalroro.qiyuanxinhe.R;

public class FragmentJieKuan extends FragmentSQ {

    private EditText mExamineTitle; // 审批标题
    private EditText mExamineContent; // 审批内容
    private EditText mMoney; // 金额
    private EditText mReason; // 理由
    private EditText mTime; // 时间
    /**
     * Cached title, empty until setTitle is called; onCreateView copies it into the title box.
     */
    private String title = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jie_kuan, container, false);
        mExamineTitle = (EditText) view.findViewById(R.id.et_examine_title);
        mExamineTitle.setText(title);
        mExamineContent = (EditText) view.findViewById(R.id.et_examine_content);
        mMoney  = (EditText) view.findViewById(R.id.et_jk_money);
        mReason = (EditText) view.findViewById(R.id.et_jk_reason);
        mTime = (EditText) view.findViewById(R.id.et_jk_time);
        // The entity list must already be set through setEntList, because the adapter is built
        // from the list held at this moment.
        initEntSpinner(view, R.id.examine_company);
        return view;
    }
    @Override
    public void setTitle(String title) {
        this.title = title;
        // The box is null before onCreateView, so only the cached value is kept.
        if(mExamineTitle!=null) mExamineTitle.setText(title);
    }
    
    /** 清空输入内容 **/
    public void cleanAll() {
        // The cached title is left untouched, so a recreated view shows the last setTitle value
        // again.
        mExamineTitle.setText("");
        mExamineContent.setText("");
        mMoney.setText("");
        mReason.setText("");
        mTime.setText("");
    }
    
    /**审批标题为空**/
    public boolean isExamineTitleEmpty() {
        return TextUtils.isEmpty(mExamineTitle.getText().toString().trim());
    }
    
    /**审批内容为空**/
    public boolean isExamineContentEmpty() {
        return TextUtils.isEmpty(mExamineContent.getText().toString().trim());
    }
    
    /**审批标题**/
    public String getExamineTitle() {
        return mExamineTitle.getText().toString().trim();
    }
    
    /**审批内容**/
    public String getExamineContent() {
        return mExamineContent.getText().toString().trim();
    }

    /**金额为空**/
    public boolean isMoneyEmpty() {
        // The amount is only tested for non-blank text, not parsed, so "abc" counts as filled in.
        return TextUtils.isEmpty(mMoney.getText().toString().trim());
    }
    
    /**金额**/
    public String getMoney() {
        return mMoney.getText().toString().trim();
    }

    /**理由为空**/
    public boolean isReasonEmpty() {
        return TextUtils.isEmpty(mReason.getText().toString().trim());
    }
    
    /**理由**/
    public String getReason() {
        return mReason.getText().toString().trim();
    }
    
    /**时间为空**/
    public boolean isTimeEmpty() {
        // Time is free text; any non-blank entry passes, whatever its format.
        return TextUtils.isEmpty(mTime.getText().toString().trim());
    }
    
    /**时间**/
    public String getTime() {
        return mTime.getText().toString().trim();
    }
}
