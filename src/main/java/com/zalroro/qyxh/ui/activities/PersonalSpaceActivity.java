/*
 * Shows a person's space page in a WebView with JavaScript, DOM storage and a bridge object, for
 * the id given in the intent_bbsuserid extra. Without that id it loads the notification page
 * instead and hides all action-bar buttons. The drop-down menu on the right button either opens a
 * one-to-one chat with the person or dials their phone from the local contact store, and both
 * entries need the id.
 */
package com.zalroro.qyxh.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.base.BaseAndroidJS;
import com.zalroro.qyxh.db.ContactManager;
import com.zalroro.qyxh.entity.User;
import com.zalroro.qyxh.menu.PersonalSpaceMenu;
import com.zalroro.qyxh.utils.DeviceUtil;
import com.zalroro.qyxh.utils.UrlConstants;
import com.zalroro.qyxh.views.ProgressWebView;

/**
 * @desc 个人空间
 */

public class PersonalSpaceActivity extends BaseActionBarActivity<QY_ActionBar> {
	
	private LinearLayout layout;
	private ProgressWebView progressWebView;
	
	private PersonalSpaceMenu menu;
	
	/** 交流工号 */
	private String bbsuserid;
	
	@Override
	protected void onLoadActionBar() {
		QY_ActionBar actionBar = new QY_ActionBar(mContext);
		actionBar.showActions(true, false, false, true);
		actionBar.setBarViews(R.drawable.icon_back, 0, 0, R.drawable.more_actionbar);
		setActionBar(actionBar);
	}
	
	@Override
	protected void onLoadContent() {
		setContentView(R.layout.activity_personal_space);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initViews() {
		layout = (LinearLayout) findViewById(R.id.ll_root_personal);
		// The WebView wrapper is created in code and added to the root layout, filling it in both
		// directions.
		progressWebView = new ProgressWebView(mContext);
		layout.addView(progressWebView.getView(),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		progressWebView.getWebView().getSettings().setJavaScriptEnabled(true);
		progressWebView.getWebView().getSettings().setDomStorageEnabled(true);
		progressWebView.getWebView().getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Page scripts reach the native BaseAndroidJS methods through the global name android_js.
		progressWebView.getWebView().addJavascriptInterface(new BaseAndroidJS(mContext, progressWebView), "android_js");
		progressWebView.setSmooth(true);
		menu = new PersonalSpaceMenu(mContext);
	}
	
	@Override
	protected void initData() {
		bbsuserid = getIntent().getStringExtra("intent_bbsuserid");
		// A null or empty extra becomes "", so the toUpperCase call below cannot throw.
		if (TextUtils.isEmpty(bbsuserid)) bbsuserid = "";
		// The id is upper-cased before the URL is built; the URL is computed even when the id is
		// empty and is then replaced.
		String url = UrlConstants.getPersonalSpaceUrl(mContext, bbsuserid.toUpperCase());
		if (TextUtils.isEmpty(bbsuserid)) {
			url = UrlConstants.getNotificationUrl(mContext);
			// All four actions are hidden, so the back and menu buttons disappear in the
			// notification view.
			getQYActionBar().showActions(false, false, false, false);
		}
		progressWebView.getWebView().loadUrl(url);
	}
	
	@Override
	protected void setListener() {
		final QY_ActionBar actionBar = getQYActionBar();
		actionBar.setOnLeftMenuClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		actionBar.setOnRightMenuClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.showAsDropDown(actionBar.getRightBtn());
			}
		});
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menu.dismiss();
				// With no id, menu taps only dismiss the menu.
				if (!TextUtils.isEmpty(bbsuserid)) {
					switch (position) {
					case 0:
						// Any open ChatActivity is finished first, so the existing chat screen is
						// replaced by a new one opened with chatType 1 and this id; this page then
						// closes.
						Activity activity = QY_Application.getInstance().findActivity(ChatActivity.class.getSimpleName());
						if (activity != null) activity.finish();
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("chatType", 1);
						intent.putExtra("intent_bbsuserid", bbsuserid);
						openActivity(intent);
						finish();
						break;
					case 1:
						// The phone number comes from the local contact store by id; a missing
						// contact or an empty phone shows a toast instead of dialing.
						User user = ContactManager.getInstance().getContact(bbsuserid);
						if (user != null && !TextUtils.isEmpty(user.getPhone())) {
							DeviceUtil.dialPhone(user.getPhone(), mContext);
						} else {
							Toast.makeText(mContext, R.string.waring_contact_no_phone, Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
					}
				}
			}
		});
	}
}
