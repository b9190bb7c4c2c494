/*
 * Title bar inflated from actionbar_layout, with a left image button, a centre title, a centre
 * image button, and a right slot that shows either an image button or a text button. showActions
 * sets visibility by flag position. The setBarViews overloads fill content, and a zero resource id
 * or null argument leaves that view as it was. Giving right content also picks which of the two
 * right views is visible. Right-side listeners attach only to the right view visible at call time,
 * so right content must be set before the listener.
 */
package com.zalroro.qyxh.actionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalroro.qiyuanxinhe.R;

public class QY_ActionBar extends ActionBar {

	/**
	 * Hidden views use INVISIBLE so they keep their layout space; the centre button uses GONE
	 * instead. This field is assigned only after the base constructor has run onCreate and
	 * onViewCreate, where it still reads 0, View.VISIBLE.
	 */
	private int VIEW_HIDE = View.INVISIBLE;

	private RelativeLayout rlActionBarRoot;
	/** 左边图标按钮 */
	private ImageButton ivLeftBtn;
	/** 居中显示文字控件 */
	private TextView tvCenterTitle;
	/** 居中显示图标控件 */
	private ImageButton ivCenterBtn;
	/** 右边图标按钮 */
	private ImageButton ivRightBtn;
	/** 右边文字按钮 */
	private Button btnRightBtn;

	public QY_ActionBar(Context context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.actionbar_layout);
	}

	@Override
	protected void onViewCreate() {
		rlActionBarRoot = (RelativeLayout) findViewById(R.id.id_actionbar);
		ivLeftBtn = (ImageButton) findViewById(R.id.id_actionbar_left_btn);
		tvCenterTitle = (TextView) findViewById(R.id.id_actionbar_center_title);
		ivCenterBtn = (ImageButton) findViewById(R.id.id_actionbar_center_btn);
		ivRightBtn = (ImageButton) findViewById(R.id.id_actionbar_right_btn);
		btnRightBtn = (Button) findViewById(R.id.id_actionbar_right_txt);
	}

	@Override
	public void showActions(boolean... flags) {
		// 1.先隐藏ActionBar所有控件
		ivLeftBtn.setVisibility(VIEW_HIDE);
		tvCenterTitle.setVisibility(VIEW_HIDE);
		ivCenterBtn.setVisibility(View.GONE);
		ivRightBtn.setVisibility(VIEW_HIDE);
		btnRightBtn.setVisibility(VIEW_HIDE);

		// 2.再根据传入参数决定是否显示操作控件
		for (int i = 0; i < flags.length; i++) {
			if (i == 0)
				ivLeftBtn.setVisibility(flags[i] ? View.VISIBLE : VIEW_HIDE);
			if (i == 1)
				tvCenterTitle.setVisibility(flags[i] ? View.VISIBLE : VIEW_HIDE);
			if (i == 2)
				ivCenterBtn.setVisibility(flags[i] ? View.VISIBLE : View.GONE);
			if (i == 3) {
				// A true fourth flag shows the image and the text button together; a later
				// right-side setBarViews hides one of them again.
				ivRightBtn.setVisibility(flags[i] ? View.VISIBLE : View.INVISIBLE);
				btnRightBtn.setVisibility(flags[i] ? View.VISIBLE : VIEW_HIDE);
			}
		}
	}

	// ================ 以下是操作控件方法 ================//
	public void setBarViews(int leftBtnSrc, int text, int centerBtnSrc,int rightBtnSrc){
		// A zero id means no change, so one call can fill a single slot.
		if (leftBtnSrc != 0)
			ivLeftBtn.setImageResource(leftBtnSrc);
		if (text != 0)
			tvCenterTitle.setText(text);
		if (centerBtnSrc != 0)
			ivCenterBtn.setImageResource(centerBtnSrc);
		if (rightBtnSrc != 0) {
			// If setting the image throws, the same id is used as a string resource on the text
			// button instead.
			try {
				ivRightBtn.setVisibility(View.VISIBLE);
				ivRightBtn.setImageResource(rightBtnSrc);
				btnRightBtn.setVisibility(VIEW_HIDE);
			} catch (Exception e) {
				btnRightBtn.setVisibility(View.VISIBLE);
				btnRightBtn.setText(rightBtnSrc);
				ivRightBtn.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void setBarViews(int leftBtnSrc, int text, int centerBtnSrc,
			String rightText) {
		if (leftBtnSrc != 0)
			ivLeftBtn.setImageResource(leftBtnSrc);
		if (text != 0)
			tvCenterTitle.setText(text);
		if (centerBtnSrc != 0)
			ivCenterBtn.setImageResource(centerBtnSrc);
		// A null rightText leaves the right slot alone, while an empty string still switches to
		// the text button.
		if (rightText != null) {
			btnRightBtn.setVisibility(View.VISIBLE);
			btnRightBtn.setText(rightText);
			ivRightBtn.setVisibility(View.INVISIBLE);
		}
	}

	protected void setBarViews(Drawable leftBtnDraw, String text,
			Drawable centerBtnDraw, Drawable rightBtnDraw) {
		if (leftBtnDraw != null)
			ivLeftBtn.setImageDrawable(leftBtnDraw);
		if (text != null)
			tvCenterTitle.setText(text);
		if (centerBtnDraw != null)
			ivCenterBtn.setImageDrawable(centerBtnDraw);
		if (rightBtnDraw != null) {
			ivRightBtn.setVisibility(View.VISIBLE);
			ivRightBtn.setImageDrawable(rightBtnDraw);
			btnRightBtn.setVisibility(VIEW_HIDE);
		}
	}
	
	protected void setBarViews(Bitmap leftBtnBit, String text,
			Bitmap centerBtnBit, Bitmap rightBtnBit) {
		if (leftBtnBit != null)
			ivLeftBtn.setImageBitmap(leftBtnBit);
		if (text != null)
			tvCenterTitle.setText(text);
		if (centerBtnBit != null)
			ivCenterBtn.setImageBitmap(centerBtnBit);
		if (rightBtnBit != null) {
			ivRightBtn.setVisibility(View.VISIBLE);
			ivRightBtn.setImageBitmap(rightBtnBit);
			btnRightBtn.setVisibility(VIEW_HIDE);
		}
	}

	
	/**
	 * Unlike setBarViews, the title is always replaced here, and the left and centre listeners are
	 * replaced even by null.
	 */
	public void setBarActions(OnClickListener leftMenuClick, String title,
			OnClickListener centerMenuClick, OnClickListener rightMenuClick) {
		ivLeftBtn.setOnClickListener(leftMenuClick);
		tvCenterTitle.setText(title);
		ivCenterBtn.setOnClickListener(centerMenuClick);
		// The image button wins when both right views are visible; when neither is, rightMenuClick
		// is dropped.
		View rightView = ivRightBtn.getVisibility() == View.VISIBLE ? ivRightBtn
				: (btnRightBtn.getVisibility() == View.VISIBLE ? btnRightBtn
						: null);
		if (rightView != null)
			rightView.setOnClickListener(rightMenuClick);
	}

	public void setTitle(int title) {
		tvCenterTitle.setText(title);
	}

	public void setTitle(String title) {
		tvCenterTitle.setText(title);
	}

	/**
	 * Passing zeros for the other slots leaves them untouched, so these setters change one slot
	 * each.
	 */
	public void setLeftBtn(int leftBtnSrc) {
		setBarViews(leftBtnSrc, 0, 0,0);
	}

	public void setCenterBtn(int centerBtnSrc) {
		setBarViews(0, 0, centerBtnSrc,0);
	}

	public void setRightBtn(int rightBtnSrc) {
		setBarViews(0, 0, 0,rightBtnSrc);
	}
	
	public void setRightBtn(String rightBtnTxt) {
		setBarViews(0, 0, 0,rightBtnTxt);
	}
	
	public void setOnLeftMenuClick(OnClickListener leftMenuClick) {
		ivLeftBtn.setOnClickListener(leftMenuClick);
	}

	public void setOnCenterMenuClick(OnClickListener centerMenuClick) {
		ivCenterBtn.setOnClickListener(centerMenuClick);
	}

	public void setOnRightMenuClick(OnClickListener rightMenuClick) {
		View rightView = ivRightBtn.getVisibility() == View.VISIBLE ? ivRightBtn
				: (btnRightBtn.getVisibility() == View.VISIBLE ? btnRightBtn
						: null);
		if (rightView != null)
			rightView.setOnClickListener(rightMenuClick);
	}

	/**
	 * Returns the image button even while the text button is the one showing.
	 */
	public View getRightBtn(){
		return ivRightBtn;
	}

	/**
	 * activity中调用finish方法作为页面跳转
	 */
	public void setOnLeftMenuClickBack(final Activity activity) {
		// Replaces any left listener set earlier.
		ivLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

}
