/*
 * Packages a WebView with a progress bar and a network-error fallback so it can be embedded as one
 * view. The constructor inflates the web layout, creates a NetErrorView and stacks both in a
 * FrameLayout with the error view underneath. NetErrorWebClient hides the web layout on load
 * errors, resets the bar when a page starts, and sends non-http links to other apps.
 * ProgressWebChromeClient drives the bar and launches file or image pickers. Callers hook in
 * through a single OnLoadUrlListener and must call reload to bring the web content back after an
 * error.
 */
package com.zalroro.qyxh.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.widget.QY_WebView;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 带进度条的WebView
 */
public class ProgressWebView {

    /**
     * 文件选择
     */
    public static final int RESULT_CODE_FILECHOOSER = 333;
    /**
     * Image选择
     */
    public static final int RESULT_CODE_IMAGECHOOSER = 334;

    private Context mContext;

    private View mProgressWebView;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    /**
     * Holds the callback from openFileChooser until the host activity receives the picker result,
     * at which point the host reads it through getUploadMessage.
     */
    private ValueCallback<Uri> mUploadMessage;
    private NetErrorView mNetErrorView;

    private ProgressWebChromeClient chromeClient;


    //WebView与错误视图的容器
    private FrameLayout contentLayout;

    /**
     * 是否开启进度加载时的缓慢加载效果
     */
    private boolean isSmooth;

    /**
     * Optional. Every callback checks it for null, so running without a listener is fine.
     */
    private OnLoadUrlListener listener;

    public ProgressWebView(Context context) {
        this.mContext = context;

        onCreate();
    }


    private void onCreate() {
        initView();
        initData();
    }

    private void initView() {
        mProgressWebView = View.inflate(mContext, R.layout.view_progress_webview, null);
        mProgressBar = (ProgressBar) mProgressWebView.findViewById(R.id.id_pb_pbwebview);
        mWebView = (WebView) mProgressWebView.findViewById(R.id.id_wv_pbwebview);
        mNetErrorView = new NetErrorView(mContext);

        contentLayout = new FrameLayout(mContext);
        // MATCH_PARENT in both directions makes the two stacked children cover each other
        // completely.
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added before the web layout so it sits underneath; hiding the web layout uncovers it.
        contentLayout.addView(mNetErrorView.getView());
        contentLayout.addView(mProgressWebView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initData() {
        // A maximum of 100 matches the 0 to 100 range of onProgressChanged, so progress values
        // reach the bar without scaling.
        mProgressBar.setMax(100);

        chromeClient = new ProgressWebChromeClient();

        mWebView.setWebChromeClient(chromeClient);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // getDir creates the private directory if it is missing; its path then serves as the
        // geolocation database location.
        String dir = mContext.getDir("database", Context.MODE_PRIVATE).getPath();
        //启用地理定位
        mWebView.getSettings().setGeolocationEnabled(true);
        //设置定位的数据库路径
        mWebView.getSettings().setGeolocationDatabasePath(dir);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setBlockNetworkLoads(false);
        mWebView.getSettings().setAllowFileAccess(true);
        // Cached copies are used even when stale, and the network is consulted only on a cache
        // miss.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        String cacheDirPath = mContext.getFilesDir().getAbsolutePath() + "/web_cache";
        // The app cache lives in a web_cache folder under the app's private files directory.
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheEnabled(true);
        // Replaces whatever client the inflated WebView had, so errors and navigation all pass
        // through this wrapper.
        getWebView().setWebViewClient(new NetErrorWebClient());
    }

    /**
     * // ***************************************************************************************
     * // GET SET METHODS
     * // **************************************************************************************
     */
    public View getView() {
        return contentLayout;
    }

    public View getProgressWebView() {
        return mProgressWebView;
    }

    /**
     * Only reassigns the field. The view already inside contentLayout stays displayed, while later
     * calls act on the new view.
     */
    public void setProgressWebView(View progressWebView) {
        mProgressWebView = progressWebView;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Only reassigns the field. The clients installed in initData stay attached to the WebView
     * that is still on screen.
     */
    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    public ProgressWebChromeClient getChromeClient() {
        return chromeClient;
    }

    /**
     * Does not install the client on the WebView, so the client set in initData keeps receiving
     * callbacks.
     */
    public void setChromeClient(ProgressWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    public boolean isSmooth() {
        return isSmooth;
    }


    public String getUrl() {
        return mWebView.getUrl();
    }

    /**
     * 重新加载,如果没有指定Url，则重新加载上一次的Url
     *
     * @param url 指定的Url
     */
    public void reload(String url) {

        // Reverses showErrorView by making the web layout visible again before loading.
        if (getProgressWebView().getVisibility() == View.GONE) {
            getProgressWebView().setVisibility(View.VISIBLE);
        }


        // Resolution order is the given url, then the WebView's current url, then nothing. For
        // example, reload(null) after a page has loaded requests that same page again.
        String loadUrl = null;
        if (TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(getUrl())) {
                loadUrl = null;
            } else {
                loadUrl = getUrl();
            }
        } else {
            loadUrl = url;
        }

        if (TextUtils.isEmpty(loadUrl)) {
            // Calling reload with an empty url before anything has loaded is treated as a
            // programming error and throws rather than loading a blank page.
            throw new RuntimeException("Please set the url which you want to loaded first!");
        }

        getWebView().loadUrl(loadUrl);
    }

    /**
     * 显示加载出错的视图
     */
    public void showErrorView() {
        // GONE hides both the web content and the progress bar, letting the error view underneath
        // show through.
        getProgressWebView().setVisibility(View.GONE);
        if (listener != null) {
            listener.onErrorViewShow();
        }
    }

    public void setSmooth(boolean isSmooth) {
        this.isSmooth = isSmooth;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return mUploadMessage;
    }

    /**
     * // ***************************************************************************************
     * // PUBLIC METHODS
     * // **************************************************************************************
     */


    /**
     * 设置WebView加载Url时的一些回调方法
     *
     * @param onLoadUrl
     */
    public void setOnLoadUrlListener(OnLoadUrlListener onLoadUrl) {
        this.listener = onLoadUrl;
    }

    class NetErrorWebClient extends QY_WebView.QYXH_WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            //如果加载出错，则显示错误视图
            showErrorView();
            // Runs after showErrorView, so the base client and the listener are notified with the
            // error view already in place.
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (listener != null) {
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Leaves SSL error handling entirely to the base client.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Reset to 0 at every page start so progress from the previous page does not carry
            // over. This matters in smooth mode, where the bar only steps upward from its current
            // value.
            getProgressBar().setProgress(0);
            super.onPageStarted(view, url, favicon);
            if (listener != null) {
                listener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (listener != null) {
                listener.onPageFinished(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            boolean result;
            // Only http and https stay inside the WebView. The listener is notified, but its void
            // return cannot change the outcome.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                if (listener != null) {
                    listener.shouldOverrideUrlLoading(webView, url);
                }
                result = super.shouldOverrideUrlLoading(webView, url);
            } else {
                // Other schemes are handed to whichever app can view them. setComponent(null)
                // keeps the intent implicit, and BROWSABLE limits it to activities that accept
                // links.
                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                mIntent.setComponent(null);
                try {
                    mContext.startActivity(mIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns true even when no app could handle the link, so the WebView never tries
                // to load the non-web scheme itself.
                result = true;
            }
            return result;
        }
    }

    /**
     * A class with empty methods rather than an interface, so callers override only the callbacks
     * they need.
     */
    public static class OnLoadUrlListener {
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        public void onErrorViewShow() {
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        public void onPageFinished(WebView view, String url) {
        }

        public void shouldOverrideUrlLoading(WebView view, String url) {
        }

        public void onReceivedTitle(WebView view, String title) {
        }

        public void onReceivedIcon(WebView view, Bitmap icon) {
        }


        /**
         * Runs before the default alert handling and has no way to cancel it.
         */
        public void onJsAlert(WebView view, String url, String message, JsResult result) {

        }
    }

    public class ProgressWebChromeClient extends WebChromeClient {

        /**
         * Each message carries a target progress in msg.what. It moves the bar up by one and then
         * asks setSmoothProgress for another step, so the chain stops once the bar reaches the
         * target. For example, moving from 40 to 60 takes 20 steps of about 20 ms each.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                mProgressBar.setProgress(mProgressBar.getProgress() + 1);
                setSmoothProgress(msg.what);
                return false;
            }
        });

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants geolocation to every origin without remembering the decision, so the page
            // never triggers a prompt.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 95 rather than 100, so it disappears before the final jump.
            if (newProgress < 95) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }

            // In smooth mode the bar creeps toward newProgress one step at a time; otherwise it
            // jumps straight there.
            if (isSmooth) {
                setSmoothProgress(newProgress);
            } else {
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (listener != null) {
                listener.onReceivedTitle(view, title);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            if (listener != null) {
                listener.onReceivedIcon(view, icon);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            if (listener != null) {
                listener.onJsAlert(view, url, message, result);
            }
            // Still returns the default result, so the WebView's standard alert handling follows
            // the listener call.
            return super.onJsAlert(view, url, message, result);
        }

        private void setSmoothProgress(final int progress) {

            // Does nothing once the bar has reached the target, which is what ends the step chain.
            if (mProgressBar.getProgress() < progress) {
                // The thread only posts to the handler, so the bar itself is still updated on the
                // handler's own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessageDelayed(progress, 20);
                    }
                }).start();
            }
        }


        /**
         * These overloads are not WebChromeClient overrides; older WebView versions call them by
         * name. The host activity must pass the chosen Uri to getUploadMessage() when it receives
         * one of the two request codes.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            // The cast requires mContext to be an Activity. Any other context throws here, and the
            // catch only prints the exception.
            try {
                ((Activity) mContext).startActivityForResult(
                        Intent.createChooser(i, ""),
                        RESULT_CODE_FILECHOOSER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * acceptType is ignored, so every file type is allowed.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            try {
                ((Activity) mContext).startActivityForResult(
                        Intent.createChooser(i, ""),
                        RESULT_CODE_FILECHOOSER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            mUploadMessage = uploadMsg;
            // A video accept type gets the generic file picker. Any other type opens the
            // single-image selector with a camera entry under RESULT_CODE_IMAGECHOOSER. acceptType
            // must be non-null here.
            if (acceptType.contains("video")) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                try {
                    ((Activity) mContext).startActivityForResult(
                            Intent.createChooser(i, ""),
                            RESULT_CODE_FILECHOOSER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // 单选图片，显示拍照入口
                Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_SINGLE);
                ((Activity) mContext).startActivityForResult(intent, RESULT_CODE_IMAGECHOOSER);
            }

        }
    }
}
