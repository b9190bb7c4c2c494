/*
 * Shows a web page inside a ProgressWebView beneath a QY_ActionBar whose left button opens or
 * closes the host activity's sliding menu. onLoadContent creates webView, and initData,
 * onHiddenChanged, getWebView and the AndroidJs bridge all read that field, so the content must be
 * loaded before any of them runs. initData registers the bridge as android_js and then requests
 * the page. The same page is requested again each time the fragment is hidden.
 */
package com.zalroro.qyxh.ui.fragments;

import android.app.Activity;
import android.view.View;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarFragment;
import com.zalroro.qyxh.base.BaseAndroidJS;
import com.zalroro.qyxh.ui.activities.MainActivity;
import com.zalroro.qyxh.views.ProgressWebView;

/**
 * 通讯录
 */
public class ContactFragment extends BaseActionBarFragment<QY_ActionBar> {
    
    private static String TAG = ContactFragment.class.getSimpleName();
    private ProgressWebView webView;
    
    /** 加载ActionBar **/
    @Override
    protected void onLoadActionBar() {
        QY_ActionBar qy_ActionBar = new QY_ActionBar(mContext);
        setActionBar(qy_ActionBar);
        qy_ActionBar.showActions(true, true, false, false);
        qy_ActionBar.setBarViews(R.drawable.menu_actionbar,
                R.string.title_contact, 0, 0);
    }
    
    /** 加载内容布局 **/
    @Override
    protected void onLoadContent() {
        webView = new ProgressWebView(mContext);
        setContentView(webView.getView());
    }
    
    /** 初始化布局 **/
    @Override
    protected void initViews() {
        
    }
    
    /** 初始化数据 **/
    @Override
    protected void initData() {
        // JavaScript sees objects added here only from the next page load on, so android_js is
        // added before the page is requested.
        webView.getWebView().addJavascriptInterface(new AndroidJs(mContext), "android_js");
    	// The path is appended with no separator, so BASE_URL must end with the slash itself.
    	webView.getWebView().loadUrl(getString(com.zalroro.common.R.string.BASE_URL)+"mobile/wechat_pfriend");
    }
    
    /** 设置监听 **/
    @Override
    protected void setListener() {
        QY_ActionBar qy_ActionBar = getActionBar(); 
        // mContext is cast to MainActivity on every click, so hosting this fragment in any other
        // activity throws ClassCastException when the button is tapped.
        qy_ActionBar.setOnLeftMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).getSlidingMenu().toggle(true);//实现点击左上角开关侧边栏
            }
        });
        
        qy_ActionBar.setOnRightMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
    @Override
    public void onHiddenChanged(boolean hidden) {
    	// Only hiding triggers a reload; showing the fragment keeps the loaded page. Any exception
    	// from the reload is printed and dropped, so super.onHiddenChanged still runs.
    	if(hidden){
    		try {
    			webView.getWebView().loadUrl(getString(com.zalroro.common.R.string.BASE_URL)+"mobile/wechat_pfriend");
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	super.onHiddenChanged(hidden);
    }
    /**
     * The bridge captures webView when it is constructed, so it must be built after onLoadContent
     * has set the field, as initData does.
     */
    class AndroidJs extends BaseAndroidJS {
        public AndroidJs(Activity activity) {
            super(activity,webView);
        }
    }
	/**
	 * Returns null until onLoadContent has run.
	 */
	@Override
	public ProgressWebView getWebView() {
		return webView;
	}
}
