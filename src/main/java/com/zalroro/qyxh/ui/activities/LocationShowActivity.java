/*
 * Shows a location given in the intent on a map page in a web view placed inside the camera-result
 * layout. initViews builds the web view, enables JavaScript and DOM storage and registers the
 * android_js bridge. initData then reads latitude, longitude and address, puts the web view into
 * the root layout and loads the location URL. Camera and location results are pushed into the page
 * as escaped, single-quoted JavaScript string arguments.
 */
package com.zalroro.qyxh.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.base.BaseAndroidJS;
import com.zalroro.qyxh.utils.UrlConstants;
import com.zalroro.qyxh.views.ProgressWebView;

public class LocationShowActivity extends BaseActionBarActivity<QY_ActionBar> {
    private static final String TAG = LocationShowActivity.class.getSimpleName();
    private ProgressWebView webView;
    private RelativeLayout rlRoot;


    @Override
    protected void onLoadActionBar() {
        QY_ActionBar actionBar = new QY_ActionBar(mContext);
        setActionBar(actionBar);
        actionBar.showActions(true, true, false, false);
        actionBar.setBarViews(R.drawable.icon_back, R.string.title_location_show, 0, 0);
        actionBar.setOnLeftMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes straight to onBackPressed; this activity has no step that walks the page
                // history first.
                onBackPressed();

            }
        });
    }

    @Override
    protected void onLoadContent() {
        setContentView(R.layout.activity_camera_result);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        // Root of the inflated layout; initData replaces its children with the web view.
        rlRoot = (RelativeLayout) findViewById(R.id.id_rl_result_root);
        webView = new ProgressWebView(mContext);
        webView.setSmooth(true);
        // The page needs JavaScript for the bridge and the receive functions, and DOM storage for
        // its own data.
        webView.getWebView().getSettings().setJavaScriptEnabled(true);
        webView.getWebView().getSettings().setDomStorageEnabled(true);
        webView.getWebView().addJavascriptInterface(new AndroidJs(LocationShowActivity.this), "android_js");
    }

    @Override
    protected void initData() {
        // intent_long holds latitude and intent_long2 holds longitude; missing extras default to
        // 0, and a missing address to null.
        double lat = getIntent().getDoubleExtra(
                "intent_long", 0);
        double lng = getIntent().getDoubleExtra(
                "intent_long2", 0);
        String addr = getIntent().getStringExtra(
                "intent_string");
        // Clearing the root first leaves the web view as its only child, filling the whole area.
        rlRoot.removeAllViews();
        rlRoot.addView(webView.getView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // The URL builder takes longitude before latitude.
        String url = UrlConstants.getLocationShowUrl(mContext, lng, lat, addr);
        webView.getWebView().loadUrl(url);
    }

    @Override
    protected void setListener() {

    }


    /**
     * 复制内容到剪切板
     *
     * @param content
     * @param context
     */
    private void copy(String content, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The content serves as both the clip's label and its text.
        ClipData clip = ClipData.newPlainText(content, content);
        clipboard.setPrimaryClip(clip);
    }

    // 扫描结果返回
    @Override
    public void onReceiveCameraResult(String result_camera) {
        super.onReceiveCameraResult(result_camera);
        webView.getWebView().loadUrl("javascript:receiveCamera('" + escapeJs(result_camera) + "')");
    }

    @Override
    public void location(BDLocation location) {
        super.location(location);
        // Builds an object-literal string by concatenation with the keys latitude, lontitude and
        // ddr; the keys are unquoted and the address is inserted as-is.
        String loc = "{latitude:" + location.getLatitude() + ",lontitude:" + location.getLongitude() + ",ddr:" + location.getAddrStr() + "}";
        webView.getWebView().loadUrl("javascript:receiveLocation('" + escapeJs(loc) + "')");
    }

    // 转义后放进js单引号字符串
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first, then single quotes, newlines and returns, so the value
        // fits inside the single-quoted argument; null stays null.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Adds nothing to BaseAndroidJS; its constructor reads the webView field, so it must be built
     * after initViews sets webView.
     */
    public class AndroidJs extends BaseAndroidJS {

        public AndroidJs(Activity activity) {
            super(activity, webView);
        }

    }

}
