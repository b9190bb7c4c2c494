/*
 * Shows and edits the user's notification and location settings, and clears cached data. The sound
 * and vibrate switches write each change both to the application and to the chat library's
 * options. The GPS switch saves "Y" or "N" under "isgps" in the "GPS" preferences and starts
 * BaseGPSService on every change, and initData reads the same key back to set the switch. The
 * clean-cache row clears the web cache and empties the app's cache directory.
 */
package com.zalroro.qyxh.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.base.BaseGPSService;
import com.zalroro.qyxh.utils.CookieUtil;

import java.io.File;

public class SettingActivity extends BaseActionBarActivity<QY_ActionBar> {

	private RelativeLayout cleanCache;
	private Switch switchSound, switchVibrate;
	private Switch gps_baidu;

	@Override
	protected void onLoadActionBar() {
		QY_ActionBar actionBar = new QY_ActionBar(mContext);
		setActionBar(actionBar);
		actionBar.showActions(true, true, false, false);
		actionBar.setBarViews(R.drawable.icon_back, R.string.setting, 0, 0);
	}

	@Override
	protected void onLoadContent() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void initViews() {
		switchSound = (Switch) findViewById(R.id.switch_sound);
		switchVibrate = (Switch) findViewById(R.id.switch_vibrate);
		gps_baidu = (Switch) findViewById(R.id.gps_baidu);
		cleanCache = (RelativeLayout) findViewById(R.id.clean_cache);
	}

	@Override
	protected void initData() {
		switchSound.setChecked(QY_Application.getInstance().getNoticeBySound());
		switchVibrate.setChecked(QY_Application.getInstance().getNoticedByVibrate());

		// A missing key reads as null and leaves the switch off; only "Y" turns it on.
		SharedPreferences gpsSettings = getSharedPreferences("GPS", MODE_PRIVATE);
		String ischeck = gpsSettings.getString("isgps", null);
		if ("Y".equals(ischeck)) {
			gps_baidu.setChecked(true);
		} else {
			gps_baidu.setChecked(false);
		}
	}

	@Override
	protected void setListener() {
		getQYActionBar().setOnLeftMenuClickBack(mContext);
		switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both stores are updated so the app's saved value and the chat library's live
				// options agree.
				QY_Application.getInstance().setNoticeBySound(isChecked);
				EMChatManager.getInstance().getChatOptions().setNoticeBySound(isChecked);
			}
		});
		switchVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				QY_Application.getInstance().setNoticedByVibrate(isChecked);
				EMChatManager.getInstance().getChatOptions().setNoticedByVibrate(isChecked);
			}
		});

		gps_baidu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences settings = getSharedPreferences("GPS", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("isgps", isChecked == true ? "Y" : "N");
				editor.commit();
				// The service is started whether the switch went on or off.
				Intent intent = new Intent(SettingActivity.this, BaseGPSService.class);
				startService(intent);
			}
		});
		
		cleanCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 网页缓存，以及缓存目录下的文件（网盘、下载的文件）
				CookieUtil.clearCache(mContext);
				// Only the contents are removed; the cache directory itself stays.
				deleteContents(getCacheDir());
				// The toast appears one second after the deletion, posted through a Handler on the
				// current thread.
				final Handler h = new Handler();
				h.postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	Toast.makeText(getApplicationContext(),
										"缓存已经清除", Toast.LENGTH_SHORT).show();
				    }
				}, 1000);
			}
		});
	}

	/** Deletes what the directory holds, each folder's contents before the folder itself. */
	private static void deleteContents(File dir) {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			// A folder is emptied by the recursive call first because File.delete fails on a
			// non-empty directory.
			file.delete();
		}
	}
}
