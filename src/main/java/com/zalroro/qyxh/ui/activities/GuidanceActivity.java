/*
 * Sets the guidance layout and keeps its ViewPager in vpGuidance; initData and setListener have
 * empty bodies, so nothing else is configured here.
 */
package com.zalroro.qyxh.ui.activities;

import android.support.v4.view.ViewPager;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.base.BaseActivity;

public class GuidanceActivity extends BaseActivity {

    private ViewPager vpGuidance;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_guidance);
    }

    @Override
    protected void initViews() {
        vpGuidance = (ViewPager) findViewById(R.id.vg_guidance);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }
}
