/*
 * Base for title bars whose constructor calls onCreate and then onViewCreate. A subclass must set
 * its root view with setContentView in onCreate, because findViewById and setVisibility use that
 * root.
 */
package com.zalroro.qyxh.actionbar;

import android.content.Context;
import android.view.View;

/**
 * 标题栏类
 */
public abstract class ActionBar{
	
	private View mActionBar;

	protected Context mContext;
	
	public View getActionBar() {
		return mActionBar;
	}
	
	/**
	 * @param context
	 */
	public ActionBar(Context context) {
		mContext = context;
		// These hooks run before subclass field initialisers, so a subclass field set in them must
		// have no initialiser, or it is overwritten.
		onCreate();
		onViewCreate();
	}
	
	protected abstract void onCreate();

	protected abstract void onViewCreate();
	
	protected abstract void showActions(boolean...flags);
	
	protected void setContentView(int layout){
    	mActionBar = View.inflate(mContext, layout, null);
	}
	
	protected void setContentView(View rootView){
		mActionBar = rootView;
	}
	
	public View findViewById(int id) {
		return mActionBar.findViewById(id);
	}
	
	public void setVisibility(int visibility){
		mActionBar.setVisibility(visibility);
	}
}
