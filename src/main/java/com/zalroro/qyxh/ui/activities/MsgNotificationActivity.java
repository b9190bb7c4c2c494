/*
 * Shows the notifications page inside a progress web view that is created in code. The view is
 * placed into the result layout and takes up all of it. The back key first steps back through the
 * page's history before it leaves the screen.
 */
package com.zalroro.qyxh.ui.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.utils.UrlConstants;
import com.zalroro.qyxh.views.ProgressWebView;

/**
 * 用户通知
 */
public class MsgNotificationActivity extends BaseActionBarActivity<QY_ActionBar> {

    @SuppressWarnings("unused")
    private static final String TAG = MsgNotificationActivity.class.getSimpleName();

    private RelativeLayout rlRoot;
    private TextView tvResult;
    private ProgressWebView webView;

    @Override
    protected void onLoadActionBar() {
        QY_ActionBar mQyActionBar = new QY_ActionBar(mContext);
        setActionBar(mQyActionBar);
        mQyActionBar.showActions(true, true, false, false);
        mQyActionBar.setBarViews(R.drawable.icon_back, R.string.msg_search_notification, 0, 0);

    }

    @Override
    protected void onLoadContent() {
        setContentView(R.layout.activity_camera_result);
    }

    @Override
    protected void initViews() {
        rlRoot = (RelativeLayout) findViewById(R.id.id_rl_result_root);
        tvResult = (TextView) findViewById(R.id.id_tv_result);
        // The web view is created in code, not inflated from the layout, and initData puts it into
        // the layout.
        webView = new ProgressWebView(mContext);
        webView.setSmooth(true);
    }

    @Override
    protected void initData() {
        // All of the root's existing children are removed first, so the web view is the only thing
        // shown and fills the whole root.
        rlRoot.removeAllViews();
        rlRoot.addView(webView.getView(),
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        webView.getWebView().loadUrl(UrlConstants.getNotificationUrl(mContext));
        tvResult.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        QY_ActionBar mQyActionBar = getQYActionBar();
        mQyActionBar.setOnLeftMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action bar's back button closes the screen straight away and skips the web
                // history, unlike the hardware back key handled below.
                finish();
            }

        });

    }

    @Override
    public void onBackPressed() {
        // The activity closes only once the web view has no earlier page to go back to.
        if (webView.getWebView().canGoBack()) {
            webView.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }
}
