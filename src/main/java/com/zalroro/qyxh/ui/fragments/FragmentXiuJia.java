/*
 * Collects a leave approval form with title, content, leave type, leave time and note boxes, plus
 * a company from FragmentSQ's spinner. The title from setTitle is cached and copied into its box
 * when onCreateView runs, so it can be set before or after the view is built. Every getter,
 * emptiness check and cleanAll reads or writes the EditTexts directly and needs the view. Getters
 * return trimmed text.
 */
package com.zalroro.qyxh.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalroro.qiyuanxinhe.R;

/**
 * 休假申请
 */
public class FragmentXiuJia extends FragmentSQ {

    private EditText mExamineTitle; // 审批标题
    private EditText mExamineContent; // 审批内容
    private EditText mType; // 休假类型
    private EditText mTime; // 休假时间
    private EditText mExplain; // 说明
    /**
     * Cached title, empty until setTitle is called; onCreateView copies it into the title box.
     */
    private String title = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xiu_jia, container, false);
        mExamineTitle = (EditText) view.findViewById(R.id.et_examine_title);
        mExamineTitle.setText(title);
        mExamineContent = (EditText) view.findViewById(R.id.et_examine_content);
        mType  = (EditText) view.findViewById(R.id.et_xj_type);
        mTime = (EditText) view.findViewById(R.id.et_xj_time);
        mExplain = (EditText) view.findViewById(R.id.et_xj_explain);
        // setEntList must have run before this call, since the adapter is built from the list held
        // at this moment.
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
        // The cached title is not reset, so a recreated view shows the last setTitle value again.
        mExamineTitle.setText("");
        mExamineContent.setText("");
        mType.setText("");
        mTime.setText("");
        mExplain.setText("");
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
    
    /**休假类型为空**/
    public boolean isTypeEmpty() {
        // The leave type is typed as free text, not picked from a list, so any non-blank entry
        // counts as filled.
        return TextUtils.isEmpty(mType.getText().toString().trim());
    }
    
    /**休假类型**/
    public String getType() {
        return mType.getText().toString().trim();
    }
    
    /**休假时间为空**/
    public boolean isTimeEmpty() {
        // Time is free text; its format is not checked here, and a value of only spaces counts as
        // empty.
        return TextUtils.isEmpty(mTime.getText().toString().trim());
    }
    
    /**休假时间**/
    public String getTime() {
        return mTime.getText().toString().trim();
    }
    

    /**说明为空**/
    public boolean isExplainEmpty() {
        return TextUtils.isEmpty(mExplain.getText().toString().trim());
    }
    
    /**说明**/
    public String getExplain() {
        return mExplain.getText().toString().trim();
    }
}
