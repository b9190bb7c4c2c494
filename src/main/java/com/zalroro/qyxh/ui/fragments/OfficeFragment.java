package com.zalroro.qyxh.ui.fragments;

import android.widget.TextView;

import com.zalroro.qyxh.base.BaseActionBarFragment;

/**
 * 公文
 * 
 */
public class OfficeFragment extends BaseActionBarFragment {

    @Override
    protected void onLoadActionBar() {

    }

    @Override
    protected void onLoadContent() {
        TextView view = new TextView(mContext);
        view.setText("Fragment  1");
        setContentView(view);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

}
