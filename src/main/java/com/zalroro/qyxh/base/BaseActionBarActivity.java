/*
 * Builds the screen's view as a vertical LinearLayout with an optional action bar on top and the
 * content view below it. BaseActivity.onCreate calls initLayout, which calls onLoadActionBar and
 * then onLoadContent; subclasses set the bar with setActionBar and the content with
 * setContentView. The overridden setContentView methods only store the view. The one real
 * super.setContentView call passes the assembled root at the end of initLayout.
 */
package com.zalroro.qyxh.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.ActionBar;

public abstract class BaseActionBarActivity<AB extends ActionBar> extends BaseActivity{
	
	/** 基类的根视图 */
	private LinearLayout llBaseRoot;
	/** 当前页的actionbar对象  */
	private AB mActionBar;
	/** 若只有一个，可以直接赋值，若有多个，需要在实现类中用findViewById获取内容视图中的控件 */
	/** 内容视图对象    */
	private View mContentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Only stores the inflated view; it is attached when initLayout runs, so a call made after
		// that does not change what is shown.
		mContentView = View.inflate(mContext, layoutResID, null);
	}
	
	@Override
	public void setContentView(View view) {
		mContentView = view;
	}
	

	@Override
	protected void initLayout() {
		llBaseRoot = new LinearLayout(mContext);
		ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llBaseRoot.setLayoutParams(rootParams);
		llBaseRoot.setOrientation(LinearLayout.VERTICAL);
		
		//加载actionbar
		onLoadActionBar();
		// The bar is added only when the subclass supplied one that has a view, at the fixed
		// height from dimen_actionbar_height.
		if(mActionBar != null && mActionBar.getActionBar() != null) {
			int actionBarHeight = (int) getResources().getDimension(R.dimen.dimen_actionbar_height);
			ViewGroup.LayoutParams actionBarParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
			llBaseRoot.addView(mActionBar.getActionBar(), actionBarParams);
		}
		
		//加载内容view
		onLoadContent();
		
		if(mContentView != null) {
			llBaseRoot.addView(mContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		
		//设置基类的根视图
		super.setContentView(llBaseRoot);
		
	}
	

	
	public AB getQYActionBar() {
		return mActionBar;
	}


	public void setActionBar(AB actionBar) {
		this.mActionBar = actionBar;
	}
	
	/**
	 * 获取当前页对应视图中的控件
	 * @param id 需要查找的View的ID
	 * @return 当前页对应视图中的控件
	 */
	public View findViewById(int id) {
		// Searches only the content view, so views inside the action bar are not found here;
		// mContentView must be set before any lookup.
		return mContentView.findViewById(id);
	}

	/**
	 * 获取actionbar对象，并赋值给 mActionBar ，以便父类调用此actionbar对象
	 */
	protected abstract void onLoadActionBar();
	
	/**
	 * 加载内容
	 * 初始化当前页的内容视图，并赋值给 mContentView，以便父类调用该view
	 */
	protected abstract void onLoadContent();
	
	

}
