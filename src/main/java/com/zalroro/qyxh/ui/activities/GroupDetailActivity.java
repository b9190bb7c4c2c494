/*
 * Shows a group's member list as a web page. The topic id comes from the launching intent's
 * action, and a BaseAndroidJS bridge is registered as android_js before the page loads. Camera
 * results and location fixes that the base activity delivers are pushed into the page by calling
 * its receiveCamera and receiveLocation functions through javascript: URLs.
 */
package com.zalroro.qyxh.ui.activities;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.base.BaseAndroidJS;
import com.zalroro.qyxh.views.ProgressWebView;

import org.json.JSONObject;

public class GroupDetailActivity extends BaseActionBarActivity<QY_ActionBar> {
    private ProgressWebView webView;

    @Override
    protected void onLoadActionBar() {
        QY_ActionBar actionBar = new QY_ActionBar(mContext);
        setActionBar(actionBar);
        actionBar.showActions(true, true, false, false); // 显示 返回，标签，分享，设置
        // 动作栏设置
        actionBar.setBarViews(R.drawable.icon_back, R.string.title_group_chat_info, 0, 0);
        actionBar.setOnLeftMenuClickBack(mContext);
    }

    @Override
    protected void onLoadContent() {
        webView = new ProgressWebView(mContext);
        setContentView(webView.getView());
    }

    @Override
    protected void initViews() {
        webView.getWebView().addJavascriptInterface(new BaseAndroidJS(mContext, webView), "android_js");
    }

    @Override
    protected void initData() {
        String action = getIntent().getAction();
        if (!TextUtils.isEmpty(action)) {
            String url = getString(com.zalroro.common.R.string.BASE_URL) + "mobile/wechat_memberlist?topicid=" + action + "&theme=%20&flags=";
            int type = getIntent().getIntExtra("intent_int", 2);
            // With action t1 and no intent_int, the type defaults to 2, giving
            // ...wechat_memberlist?topicid=t1&theme=%20&flags=A; types 4 and 5 give flags=C. An
            // empty action loads nothing.
            url += (type != 4 && type != 5 ? "A" : "C");
            webView.getWebView().loadUrl(url);
        }
    }

    @Override
    protected void setListener() {

    }

    /**
     * 接收调用相机结果
     */
    @Override
    public void onReceiveCameraResult(String result_camera) {
        super.onReceiveCameraResult(result_camera);
        webView.getWebView().loadUrl("javascript:receiveCamera(" + toJsString(result_camera) + ")");
    }

    /**
     * 接收当前位置
     */
    @Override
    public void location(BDLocation location) {
        super.location(location);
        // The location goes to the page as one quoted string, not as a JavaScript object.
        String locationValue = "{latitude:" + location.getLatitude() + ",lontitude:" + location.getLongitude() + ",ddr:" + location.getAddrStr() + "}";
        webView.getWebView().loadUrl("javascript:receiveLocation(" + toJsString(locationValue) + ")");
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }
}
