/*
 * Collects a general approval form with only a title and a content box, plus a company from
 * FragmentSQ's spinner. The title from setTitle is cached and copied into its box by onCreateView,
 * so it can be set before or after the view exists. The getters, emptiness checks and cleanAll
 * need the view.
 */
package com.zalroro.qyxh.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalroro.qiyuanxinhe.R;

/**
 * 日常事务
 */
public class FragmentRiChang extends FragmentSQ {

    private EditText mExamineTitle; // 审批标题
    private EditText mExamineContent; // 审批内容
    /**
     * Cached title, empty until setTitle is called; onCreateView copies it into the title box.
     */
    private String title = "";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After inflating, the content label's text is replaced with the examine_content string.
        View view = inflater.inflate(R.layout.fragment_ri_chang, container, false);
        ((TextView) view.findViewById(R.id.tv_examine_content)).setText(R.string.examine_content);
        mExamineTitle = (EditText) view.findViewById(R.id.et_examine_title);
        mExamineTitle.setText(title);
        mExamineContent = (EditText) view.findViewById(R.id.et_examine_content);
        // setEntList must have run already, since the adapter is built from the list held now.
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
        // The cached title is not cleared, so a recreated view shows the last setTitle value
        // again.
        mExamineTitle.setText("");
        mExamineContent.setText("");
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
}
