/*
 * Collects an approval form with title, content, amount and note boxes, plus a company choice from
 * the spinner that FragmentSQ sets up. setTitle may be called before the view exists: the title is
 * cached in a field and copied into its box when onCreateView runs. Every getter and emptiness
 * check reads the live EditTexts with surrounding whitespace trimmed, so they work only after
 * onCreateView.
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
 * 报销申请
 */
public class FragmentBaoXiao extends FragmentSQ {

    private EditText mExamineTitle; // 审批标题
    private EditText mExamineContent; // 审批内容
    private EditText mMoney; // 金额
    private EditText mExplain; // 说明
    /**
     * Cached title, empty until setTitle is called; onCreateView copies it into the title box.
     */
    private String title = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bao_xiao, container, false);
        mExamineTitle = (EditText) view.findViewById(R.id.et_examine_title);
        mExamineTitle.setText(title);
        mExamineContent = (EditText) view.findViewById(R.id.et_examine_content);
        mMoney  = (EditText) view.findViewById(R.id.et_bx_money);
        mExplain = (EditText) view.findViewById(R.id.et_bx_explain);
        // setEntList must have run by now, because the spinner adapter is built from the list held
        // at this moment.
        initEntSpinner(view, R.id.examine_company);
        return view;
    }
    @Override
    public void setTitle(String title) {
        this.title = title;
        // Before onCreateView the box is still null, so only the cached value is stored.
        if(mExamineTitle!=null) mExamineTitle.setText(title);
    }
    
    /** 清空输入内容 **/
    public void cleanAll() {
        // Clears the boxes but not the cached title, so a recreated view shows the last setTitle
        // value again.
        mExamineTitle.setText("");
        mExamineContent.setText("");
        mMoney.setText("");
        mExplain.setText("");
    }
    
    /**审批标题为空**/
    public boolean isExamineTitleEmpty() {
        // Whitespace-only input counts as empty: "   " trims to "" and this returns true.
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
        // The amount is only checked for text, not parsed, so "abc" counts as filled in and
        // getMoney returns it as is.
        return TextUtils.isEmpty(mMoney.getText().toString().trim());
    }
    
    /**金额**/
    public String getMoney() {
        return mMoney.getText().toString().trim();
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
