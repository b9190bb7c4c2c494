/*
 * A WebView with a client that turns a web page login into an app login. After each page finishes,
 * the client reads that URL's cookies. When both the member id and the session are present, it
 * saves them to the login preferences; on a new login it also sets the member as the application
 * user and asks the main screen to log in.
 */
package com.zalroro.qyxh.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalroro.common.util.StringUtils;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.ui.activities.MainActivity;
import com.zalroro.qyxh.utils.LoginPreferenceUtil;

/**
 * 应用的WebView
 */
public class QY_WebView extends WebView {

	public QY_WebView(Context context) {
		super(context);
	}

	public QY_WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 网页登录：页面加载完成后从WebView的cookie中取出登录信息
	 * When the cookie holds _qyc (the member's bbsuserid) and JSESSIONID, both are saved so REST
	 * calls carry them. If that turns a logged-out app into a logged-in one, or the page logged in
	 * another member (a _qyc other than the saved one), the main screen logs in with them.
	 */
	public static class QYXH_WebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The cookies sent to this URL as one "name=value; name=value" string, or empty when
			// there are none.
			String cookie = CookieManager.getInstance().getCookie(url);
			if (TextUtils.isEmpty(cookie)) {
				return;
			}
			String bbsuserid = StringUtils.getValue("_qyc", cookie, ";");
			String session = StringUtils.getValue("JSESSIONID", cookie, ";");
			if (TextUtils.isEmpty(bbsuserid) || TextUtils.isEmpty(session)) {
				return;
			}
			LoginPreferenceUtil loginPreference = LoginPreferenceUtil.getInstance();
			// Worked out before saving, because saving overwrites the cookie it compares. With
			// saved member A, a page giving A starts no new login, while a page giving B logs in
			// as B. The session and cookie are refreshed either way.
			boolean wasLogin = loginPreference.isLogin() && bbsuserid.equals(loginPreference.getLoginCookie());
			loginPreference.saveLoginCookie(bbsuserid);
			loginPreference.saveLoginSession(session);
			loginPreference.saveWvCookie(cookie);
			if (!wasLogin && loginPreference.isLogin()) {
				// The member id is also the chat user.
				QY_Application.getInstance().setBbsuserid(bbsuserid);
				QY_Application.getInstance().setUserName(bbsuserid);
				MainActivity mainActivity = (MainActivity) QY_Application.getInstance().findActivity(MainActivity.class.getSimpleName());
				// When the main screen is not open, the values stay saved but no chat login runs
				// now.
				if (mainActivity != null) {
					mainActivity.loginByWeb(bbsuserid, session);
				}
			}
		}
	}
}
