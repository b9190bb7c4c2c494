/*
 * Collects a document approval form with title, content, document name and remark boxes, plus a
 * company from FragmentSQ's spinner. setTitle caches the title, and onCreateView copies it into
 * its box, so the title may be set on either side of view creation. The other accessors read the
 * EditTexts directly and trimmed, so they need the view to exist.
 */
package com.zalroro.qyxh.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalroro.qiyuanxinhe.R;

public class FragmentGongWen extends FragmentSQ {

    private EditText mExamineTitle; // 审批标题
    private EditText mExamineContent; // 审批内容
    private EditText mName; // 公文名称
    private EditText mNote; // 备注
    /**
     * Cached title, empty until setTitle is called; onCreateView copies it into the title box.
     */
    private String title = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gong_wen, container, false);
        mExamineTitle = (EditText) view.findViewById(R.id.et_examine_title);
        mExamineTitle.setText(title);
        mExamineContent = (EditText) view.findViewById(R.id.et_examine_content);
        mName  = (EditText) view.findViewById(R.id.et_gw_name);
        mNote = (EditText) view.findViewById(R.id.et_gw_note);
        // setEntList must have run before this point, since the adapter is built from the list
        // held now.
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
        mName.setText("");
        mNote.setText("");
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

    /**名称为空**/
    public boolean isNameEmpty() {
        return TextUtils.isEmpty(mName.getText().toString().trim());
    }
    
    /**名称**/
    public String getName() {
        return mName.getText().toString().trim();
    }

    /**备注为空**/
    public boolean isNoteEmpty() {
        // A remark holding only spaces trims to "" and counts as empty.
        return TextUtils.isEmpty(mNote.getText().toString().trim());
    }
    
    /**备注**/
    public String getNote() {
        return mNote.getText().toString().trim();
    }
}
