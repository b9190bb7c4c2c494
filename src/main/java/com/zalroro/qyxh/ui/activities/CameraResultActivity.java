package com.zalroro.qyxh.ui.activities;

import android.widget.TextView;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarActivity;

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
		tvResult.setText(getIntent().getStringExtra("camera_result"));
	}

	@Override
	protected void setListener() {

	}
}
