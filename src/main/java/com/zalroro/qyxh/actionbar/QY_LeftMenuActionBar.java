/*
 * Title bar inflated from actionbar_left_menu, with four image views (left, centre, right,
 * settings) and a message-count label. showActions hides all four with GONE, then shows them by
 * flag position. setBarViews and setOnClickListener skip zero ids and null listeners, keeping
 * earlier values, while the single setOn...MenuClick setters replace the listener even with null.
 */
package com.zalroro.qyxh.actionbar;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalroro.qiyuanxinhe.R;

/**
 * 左滑菜单控制栏
 */
public class QY_LeftMenuActionBar extends ActionBar {

	private ImageView ivLeft,ivCenter,ivRight,ivSetting;
	private TextView tvMsgCount;

	public QY_LeftMenuActionBar(Context context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.actionbar_left_menu);
	}

	@Override
	protected void onViewCreate() {
		ivLeft = (ImageView) findViewById(R.id.id_iv_left_lmab);
		ivCenter = (ImageView) findViewById(R.id.id_iv_center_lmab);
		ivRight = (ImageView) findViewById(R.id.id_iv_right_lmab);
		tvMsgCount = (TextView) findViewById(R.id.id_tv_msgcount_left_lmab);
		ivSetting = (ImageView) findViewById(R.id.iv_setting);
	}

	@Override
	public void showActions(boolean... flags) {
		// 1.先隐藏ActionBar所有控件
		ivLeft.setVisibility(View.GONE);
		ivCenter.setVisibility(View.GONE);
		ivRight.setVisibility(View.GONE);
		ivSetting.setVisibility(View.GONE);
		// 2.再根据传入参数决定是否显示操作控件
		for(int i=0;i<flags.length;i++){
			// Flag order is left, centre, right, settings, so showActions(false, true) shows only
			// the centre view; the count label is not touched here.
			if(i==0)
				ivLeft.setVisibility(flags[i]?View.VISIBLE:View.GONE);
			if(i==1)
				ivCenter.setVisibility(flags[i]?View.VISIBLE:View.GONE);
			if(i==2)
				ivRight.setVisibility(flags[i]?View.VISIBLE:View.GONE);
			if(i==3)
				ivSetting.setVisibility(flags[i]?View.VISIBLE:View.GONE);
		}
	}

	public void setBarViews(int leftBtn, int centerView, int rightView, int setting){
		if(leftBtn!=0)
			ivLeft.setImageResource(leftBtn);
		if(centerView!=0)
			ivCenter.setImageResource(centerView);
		if(rightView!=0)
			ivRight.setImageResource(rightView);
		if(setting!=0)
			ivSetting.setImageResource(setting);
	}
	
	public void setOnClickListener(OnClickListener leftClickListener, OnClickListener centerClickListener, OnClickListener rightClickListener,OnClickListener settingClickListener){
		// Null listeners are skipped, so this method cannot clear a listener; the single setters
		// can.
		if(leftClickListener!=null)
			ivLeft.setOnClickListener(leftClickListener);
		if(centerClickListener!=null)
			ivCenter.setOnClickListener(centerClickListener);
		if(rightClickListener!=null)
			ivRight.setOnClickListener(rightClickListener);
		if(settingClickListener!=null)
			ivSetting.setOnClickListener(settingClickListener);
	}
	
	public void setOnLeftMenuClick(OnClickListener leftClick) {
		ivLeft.setOnClickListener(leftClick);
		
	}

	public void setOnCenterMenuClick(OnClickListener centerClick) {
		ivCenter.setOnClickListener(centerClick);
	}

	public void setOnRightMenuClick(OnClickListener rightClick) {
		ivRight.setOnClickListener(rightClick);
	}
	
	public void setOnSettingMenuClick(OnClickListener settingClick) {
		ivSetting.setOnClickListener(settingClick);
	}
	
	public void setMsgCount(int count){
		// Zero or a negative count hides the label, though its text is still set: 0 gives a hidden
		// "0", 5 a visible "5".
		tvMsgCount.setVisibility(count>0?View.VISIBLE:View.GONE);
		// Concatenation makes a String, because setText(int) would treat the count as a string
		// resource id.
		tvMsgCount.setText(""+count+"");
	}

}
