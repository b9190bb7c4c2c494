/*
 * A test screen built in code: a result text view, two buttons and a ProgressWebView with
 * JavaScript and DOM storage on. The page is loaded, and an AndroidJs bridge is exposed to it
 * under "android_js". Location, camera and upload results arrive through overridden callbacks and
 * are shown in the text view. Location and upload results are also pushed into the page by calling
 * receiveLocation or receiveUpload with the text escaped into a single-quoted literal. Both
 * buttons only reload the same page.
 */
package com.zalroro.qyxh.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.app.LocationDeal;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.base.BaseAndroidJS;
import com.zalroro.qyxh.entity.JSLocation;
import com.zalroro.qyxh.views.ProgressWebView;

public class TestBDLocationActivity extends BaseActionBarActivity<QY_ActionBar> implements LocationDeal {
    private Button btnStartLocation;
    private Button btnStartCamera;
    private TextView textView;

    private ProgressWebView webView;

    // 获取Actionbar
    @Override
    protected void onLoadActionBar() {

    }

    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onLoadContent() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        textView = new TextView(mContext);
        layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        btnStartLocation = new Button(mContext);
        btnStartLocation.setText("定位");
        layout.addView(btnStartLocation, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        btnStartCamera = new Button(mContext);
        btnStartCamera.setText("扫一扫");
        layout.addView(btnStartCamera, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        webView = new ProgressWebView(mContext);

        // JavaScript must be enabled for the page and for the javascript: URLs sent from the
        // result callbacks.
        webView.getWebView().getSettings().setJavaScriptEnabled(true);
        webView.getWebView().getSettings().setDomStorageEnabled(true);

        layout.addView(webView.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }

    @Override
    protected void initViews() {
        webView.setOnLoadUrlListener(new ProgressWebView.OnLoadUrlListener() {
            @Override
            public void onJsAlert(WebView view, String url, String message, JsResult result) {
                // After the base handling, the alert text is also shown as a long toast.
                super.onJsAlert(view, url, message, result);
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        });
        webView.getWebView().loadUrl("https://phone.test.company.example/page/mobile/phone/interface/gps.jsp");
    }

    @Override
    protected void initData() {
        // Pages reach the bridge by the name "android_js".
        webView.getWebView().addJavascriptInterface(new AndroidJs(mContext), "android_js");
    }

    @Override
    protected void setListener() {
        btnStartLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading the same page again is what triggers a new location request.
                webView.getWebView().loadUrl("https://phone.test.company.example/page/mobile/phone/interface/gps.jsp");
            }
        });

        btnStartCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button reloads the same page as the location button; it starts no scan
                // here.
                webView.getWebView().loadUrl("https://phone.test.company.example/page/mobile/phone/interface/gps.jsp");
            }
        });
    }

    @Override
    public void location(BDLocation bdlocation) {
        super.location(bdlocation);

        // The coordinates become strings by concatenation, so 39.9 becomes "39.9". The address
        // comes straight from the SDK.
        JSLocation location = new JSLocation(mContext, "" + bdlocation.getLatitude(), "" + bdlocation.getLongitude(),
                bdlocation.getAddrStr());
        Gson gson = new Gson();
        String loc = gson.toJson(location);

        textView.setText(loc);

        // The JSON is passed as one single-quoted JS string argument, so its quotes and
        // backslashes must be escaped first.
        webView.getWebView().loadUrl("javascript:receiveLocation('" + escapeJs(loc) + "')");
    }

    @Override
    public void onReceiveCameraResult(String result) {
        super.onReceiveCameraResult(result);

        textView.setText(result);
    }

    @Override
    public void onReceiveUploadFileResult(String result) {
        super.onReceiveUploadFileResult(result);

        textView.setText(result);

        webView.getWebView().loadUrl("javascript:receiveUpload('" + escapeJs(result) + "')");
    }

    // 转义后可安全放入 JS 单引号字符串
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first; otherwise the backslashes added for quotes and line
        // breaks would be doubled again. For example it's becomes it\'s, and a line break becomes
        // \n.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Ties the bridge to this activity and its webView, which onLoadContent builds before initData
     * creates this object.
     */
    public class AndroidJs extends BaseAndroidJS {

        public AndroidJs(Activity activity) {
            super(activity, webView);
        }
    }
}
