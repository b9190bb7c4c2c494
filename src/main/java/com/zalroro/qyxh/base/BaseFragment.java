/*
 * Base fragment that turns onCreateView into a fixed sequence of subclass hooks around a root view
 * it inflates and keeps.
 */
package com.zalroro.qyxh.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalroro.qyxh.views.ProgressWebView;

/**
 * app中所有Fragment的基类
 * onCreateView runs setLayout, setContent, initViews, initData and setListener in that order
 * and returns the view set by setContentView.
 */
public abstract class BaseFragment extends Fragment {

	protected Activity mContext;
	/** 根视图 */
	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Captured first because setContentView inflates with it.
		mContext = getActivity();
		setLayout();
		setContent();
		initViews();
		initData();
		setListener();
		// This is null unless a hook called setContentView, and then the fragment has no view.
		return mRootView;
	}

	/**
	 * 加载根布局
	 */
	public void setContentView(int layoutResID) {
		mRootView = View.inflate(mContext, layoutResID, null);
	}

	/**
	 * 获取根布局中的控件
	 */
	public View findViewById(int id) {
		// Searches only the root view; called before setContentView, it throws
		// NullPointerException.
		return mRootView.findViewById(id);
	}

	/**
	 * 有WebView的页面返回其ProgressWebView，默认没有
	 */
	public ProgressWebView getWebView() {
		// Subclasses that hold a web page override this.
		return null;
	}

	protected abstract void setLayout();
	protected abstract void setContent();
	protected abstract void initViews();
	protected abstract void initData();
	protected abstract void setListener();
}
