/*
 * Fragment version of the action-bar page: setLayout sets the fixed fragment_actionbar layout, and
 * setContent takes its id_actionbar_root LinearLayout and appends the optional action bar, then
 * the content view. Subclasses fill these in onLoadActionBar and onLoadContent through
 * setActionBar and the setContentView methods, which only store values until setContent adds them.
 */
package com.zalroro.qyxh.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.ActionBar;

public abstract class BaseActionBarFragment<AB extends ActionBar> extends BaseFragment{
	
	/** 基类的根视图 */
	private LinearLayout llBaseRoot;
	/** 当前页的titlebar对象  */
	private AB mActionBar;
	/** 若只有一个，可以直接赋值，若有多个，需要在实现类中用findViewById获取内容视图中的控件 */
	/** 内容视图对象    */
	private View mContentView;
	
	
	public AB getActionBar() {
		return mActionBar;
	}


	public void setActionBar(AB actionBar) {
		this.mActionBar = actionBar;
	}
	
	public void setContentView(int layoutResID) {
		mContentView = View.inflate(mContext, layoutResID, null);
	}
	
	
	public void setContentView(View view) {
		mContentView = view;
	}
	
	

	@Override
	protected void setLayout() {
		super.setContentView(R.layout.fragment_actionbar);
	}
	

	@Override
	protected void setContent() {
		// Uses the base class lookup because this class's findViewById searches only the content
		// view, which is not loaded yet at this point.
		llBaseRoot = (LinearLayout) super.findViewById(R.id.id_actionbar_root);
		
		//加载actionbar
		onLoadActionBar();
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
		
	}
	
	
	
	/**
	 * 获取当前页对应视图中的控件
	 * @param id 需要查找的View的ID
	 * @return 当前页对应视图中的控件
	 */
	public View findViewById(int id) {
		// Searches the content view only; it must be set first.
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
