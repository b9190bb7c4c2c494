/*
 * Overrides the five hooks of the base activity with empty bodies, so this screen loads no action
 * bar, content, views, data or listeners of its own.
 */
package com.zalroro.qyxh.ui.activities;

import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarActivity;

/**
 * 群组列表
 */
public class GroupsActivity extends BaseActionBarActivity<QY_ActionBar> {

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
