/*
 * Shows the portal home page in a ProgressWebView, into which MainActivity also loads pages chosen
 * in the menu. The view is created in onLoadContent, the android_js bridge is added in initViews
 * and the home url is loaded in initData, in that order. The action bar's left button opens
 * MainActivity's sliding menu.
 */
package com.zalroro.qyxh.ui.fragments;

import android.view.View;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarFragment;
import com.zalroro.qyxh.base.BaseAndroidJS;
import com.zalroro.qyxh.ui.activities.MainActivity;
import com.zalroro.qyxh.utils.UrlConstants;
import com.zalroro.qyxh.views.ProgressWebView;

/**
 * 首页：在网页中显示门户首页，MainActivity.load 把左侧菜单选中的页面也加载到这里
 */
public class MainFragment extends BaseActionBarFragment<QY_ActionBar> {

    private static String TAG = MainFragment.class.getSimpleName();
    private ProgressWebView webView;

    /** 加载ActionBar **/
    @Override
    protected void onLoadActionBar() {
        QY_ActionBar qy_ActionBar = new QY_ActionBar(mContext);
        setActionBar(qy_ActionBar);
        qy_ActionBar.showActions(true, true, false, false);
        qy_ActionBar.setBarViews(R.drawable.menu_actionbar,
                R.string.title_index, 0, 0);
    }

    /** 加载内容布局 **/
    @Override
    protected void onLoadContent() {
        webView = new ProgressWebView(mContext);
        // The ProgressWebView's own view becomes the content; getWebView hands the same object to
        // MainActivity.
        setContentView(webView.getView());
    }

    /** 初始化布局 **/
    @Override
    protected void initViews() {
        // Added before the first load, so the home page already finds android_js.
        webView.getWebView().addJavascriptInterface(new BaseAndroidJS(mContext, webView), "android_js");
    }

    /** 初始化数据 **/
    @Override
    protected void initData() {
        webView.getWebView().loadUrl(UrlConstants.getIndexUrl(mContext));
    }

    /** 设置监听 **/
    @Override
    protected void setListener() {
        QY_ActionBar qy_ActionBar = getActionBar();
        // The host activity must be a MainActivity, otherwise this cast fails.
        qy_ActionBar.setOnLeftMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).getSlidingMenu().toggle(true);//实现点击左上角开关侧边栏
            }
        });
    }

    /**
     * 设置首页标题
     */
    public void setActionTitle(String actionTitle) {
        // MainActivity.setActionTitle forwards here, so pages loaded in this tab set its title.
        getActionBar().setTitle(actionTitle);
    }

    @Override
    public ProgressWebView getWebView() {
        // MainActivity reaches this through BaseFragment when passing device results to the page.
        return webView;
    }
}
