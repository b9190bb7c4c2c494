/*
 * Collects a field-work form with title, content, task, time-period and people boxes, plus a
 * company from FragmentSQ's spinner. setTitle caches the title and writes it to its box once the
 * view exists; onCreateView copies the cached value in, so either order works. The getters,
 * emptiness checks and cleanAll use the EditTexts directly and need onCreateView to have run.
 * Getters trim surrounding whitespace.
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
 * 外勤说明
 */
public class FragmentWaiQin extends FragmentSQ {

    private EditText mExamineTitle; // 审批标题
    private EditText mExamineContent; // 审批内容
    private EditText mTask; // 任务
    private EditText mTime; // 时间段
    private EditText mMember; // 人员
    /**
     * Cached title, empty until setTitle is called; onCreateView copies it into the title box.
     */
    private String title = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wai_qin, container,
                false);
        mExamineTitle = (EditText) view.findViewById(R.id.et_examine_title);
        mExamineTitle.setText(title);
        mExamineContent = (EditText) view.findViewById(R.id.et_examine_content);
        mTask = (EditText) view.findViewById(R.id.et_wq_task);
        mTime = (EditText) view.findViewById(R.id.et_wq_time);
        mMember = (EditText) view.findViewById(R.id.et_wq_member);
        // The entity list must be set through setEntList before this call, because the adapter is
        // built from the list held at this moment.
        initEntSpinner(view, R.id.examine_company);
        return view;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        // The box is null before onCreateView, so only the cached value is kept.
        if (mExamineTitle != null)
            mExamineTitle.setText(title);
    }

    /** 清空输入内容 **/
    public void cleanAll() {
        // The cached title is left as it is, so a recreated view shows the last setTitle value
        // again.
        mExamineTitle.setText("");
        mExamineContent.setText("");
        mTask.setText("");
        mTime.setText("");
        mMember.setText("");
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

    /**任务为空**/
    public boolean isTaskEmpty() {
        // Whitespace-only input counts as empty: "   " trims to "" and this returns true.
        return TextUtils.isEmpty(mTask.getText().toString().trim());
    }

    /**任务**/
    public String getTask() {
        return mTask.getText().toString().trim();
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

    /**人员为空**/
    public boolean isMemberEmpty() {
        return TextUtils.isEmpty(mMember.getText().toString().trim());
    }

    /**人员**/
    public String getMember() {
        return mMember.getText().toString().trim();
    }
}
