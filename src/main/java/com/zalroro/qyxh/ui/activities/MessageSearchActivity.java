/*
 * An activity whose action-bar, content, view, data and listener hooks all do nothing, so it adds
 * nothing to the base activity; TAG holds the simple class name.
 */
package com.zalroro.qyxh.ui.activities;

import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarActivity;

public class MessageSearchActivity extends BaseActionBarActivity<QY_ActionBar> {
    private static final String TAG = MessageSearchActivity.class.getSimpleName();

    @Override
    protected void onLoadActionBar() {

    }

    @Override
    protected void onLoadContent() {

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
