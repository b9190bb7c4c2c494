/*
 * Shows scanned text and makes it tappable only when it is a web address; a tap opens a menu to
 * browse to it or copy it. setListener reads the text back from the view, so it relies on initData
 * having run first.
 */
package com.zalroro.qyxh.ui.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.menu.UrlResultMenu;

/**
 * 扫描结果：显示二维码扫描出的文字（extra "camera_result"）
 */
public class CameraResultActivity extends BaseActionBarActivity<QY_ActionBar> {

	private TextView tvResult;

	@Override
	protected void onLoadActionBar() {
		QY_ActionBar actionBar = new QY_ActionBar(mContext);
		setActionBar(actionBar);
		actionBar.showActions(true, true, false, false);
		actionBar.setBarViews(R.drawable.icon_back, R.string.title_camera_result, 0, 0);
		actionBar.setOnLeftMenuClickBack(mContext);
	}

	@Override
	protected void onLoadContent() {
		setContentView(R.layout.activity_camera_result);
	}

	@Override
	protected void initViews() {
		tvResult = (TextView) findViewById(R.id.id_tv_result);
	}

	@Override
	protected void initData() {
		// A missing extra sets null, which the TextView shows as empty text.
		tvResult.setText(getIntent().getStringExtra("camera_result"));
	}

	@Override
	protected void setListener() {
		// Empty or missing text gives "", which fails both prefix tests, so no listener is set.
		final String result = tvResult.getText().toString();
		// 网址结果：点击后弹出菜单，用浏览器打开或复制链接
		if (result.startsWith("http://") || result.startsWith("https://")) {
			final UrlResultMenu menu = new UrlResultMenu(mContext);
			tvResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menu.showAsDropDown(tvResult);
				}
			});
			menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Dismissed before acting, so the menu closes whichever item was picked.
					menu.dismiss();
					if (position == 0) {
						openActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result)));
					} else {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						// The link text serves as both the clip label and its content.
						clipboard.setPrimaryClip(ClipData.newPlainText(result, result));
					}
				}
			});
		}
	}
}
