/*
 * Manages the three main tabs (MainFragment, MessageFragment, ContactFragment) in one container of
 * MainActivity. init must run first and picks a mode: add all three at once and switch by
 * hide/show, or add only the first and add the others when first shown. show maps a position
 * modulo 3 to a tab and does nothing if that tab is already current. Otherwise it hides every
 * loaded fragment and shows the target in one transaction. The getters create each fragment once
 * and reuse it, and destroy drops the references.
 */
package com.zalroro.qyxh.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.zalroro.qyxh.ui.activities.MainActivity;
import com.zalroro.qyxh.ui.fragments.ContactFragment;
import com.zalroro.qyxh.ui.fragments.MainFragment;
import com.zalroro.qyxh.ui.fragments.MessageFragment;
import com.zalroro.qyxh.utils.ListUtil;

import java.util.ArrayList;
import java.util.List;

/** 用来管理所有要显示的Fragment */
public class FragmentController {
	
	public enum FragmentType {
		TYPE_HIDE_LOAD_ALL, // 全部fragment都先加载，用hide/show显示隐藏
		TYPE_HIDE_LOAD_FIRST, // 先加载第一个，其余的显示的时候在加载，用add来显示隐藏
	}

	private MainActivity activity;
	private FragmentType type;
	/**
	 * Container view id, kept so later adds in lazy mode use the same container.
	 */
	private int replaceId;
	/**
	 * Fragments already added to the container, in the order added. Only in TYPE_HIDE_LOAD_ALL
	 * mode is this also tab order.
	 */
	private List<Fragment> fragmentList;
	private MainFragment mMainFragment;
	private MessageFragment mMessageFragment;
	private ContactFragment mContactFragment;
	/**
	 * Compared by identity in getCurShowFragmentPos and show.
	 */
	private Fragment curShowFragment;
	
	public FragmentController(MainActivity acty) {
		activity = acty;
	}
	
	public void init(FragmentType type, int replaceId) {
		this.type = type;
		this.replaceId = replaceId;
		fragmentList = new ArrayList<Fragment>();
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		if (type == FragmentType.TYPE_HIDE_LOAD_ALL) {
			// replace clears the container before the first tab goes in. The other two are added
			// and hidden in the same transaction.
			transaction.replace(replaceId, getFragment1());
			transaction.add(replaceId, getFragment2());
			transaction.add(replaceId, getFragment3());
			transaction.hide(getFragment2());
			transaction.hide(getFragment3());
			transaction.show(getFragment1());
			fragmentList.add(getFragment1());
			fragmentList.add(getFragment2());
			fragmentList.add(getFragment3());
		} else if (type == FragmentType.TYPE_HIDE_LOAD_FIRST) {
			transaction.replace(replaceId, getFragment1());
			fragmentList.add(getFragment1());
		}      
		//第一次显示的是第一个fragment
		setCurShowFragment(getFragment1());
		transaction.commit();
    }
	
	public MainFragment getFragment1(){
        if(mMainFragment==null){
        	mMainFragment=new MainFragment();
        }
        return mMainFragment;
    }
	
	public MessageFragment getFragment2(){
        if(mMessageFragment==null){
        	mMessageFragment=new MessageFragment();
        }                   
        return mMessageFragment;
    }
	
	public ContactFragment getFragment3(){
        if(mContactFragment==null){
        	mContactFragment=new ContactFragment();
        }
        return mContactFragment;
    }

	public List<Fragment> getFragmentList() {
		return fragmentList;
	}

	/**
	 * Returns 0 to 2 by identity, or -1 when the current fragment matches none of the three
	 * fields.
	 */
	public int getCurShowFragmentPos() {
		if (curShowFragment == mMainFragment)
			return 0;
		else if (curShowFragment == mMessageFragment)
			return 1;
		else if (curShowFragment == mContactFragment)
			return 2;
		return -1;
	}

	public Fragment getCurShowFragment() {
		return curShowFragment;
	}

	public void setCurShowFragment(Fragment curShowFragment) {
		this.curShowFragment = curShowFragment;
	}

	public void show(int position) {
		// type stays null until init runs and is cleared again by destroy, so calls outside that
		// window throw.
		if (type == null || ListUtil.isEmpty(fragmentList)) {
			throw new RuntimeException("You must call init() method before!");
		}
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		if (type == FragmentType.TYPE_HIDE_LOAD_ALL) {
			// The position wraps, e.g. 4 % 3 = 1 gives the message tab. A negative position leaves
			// a negative remainder, which get() rejects.
			if (fragmentList.get(position % 3) == getCurShowFragment()) {
				return;
			}
			for (Fragment frt : fragmentList) {
				transaction.hide(frt);
			}
			transaction.show(fragmentList.get(position % 3));
			setCurShowFragment(fragmentList.get(position % 3));
		} else if (type == FragmentType.TYPE_HIDE_LOAD_FIRST) {
			Fragment frt = null;
			if (position%3 == 0) {
				frt = getFragment1();
			} else if (position%3 == 1) {
				frt = getFragment2();
			} else if (position%3 == 2) {
				frt = getFragment3();
			}
			if (getCurShowFragment() == frt) {
				return;
			}
			if (frt != null) {
				// The first time a tab is shown in lazy mode, it is added to the container and
				// appended to the list. Later shows only hide and show.
				if (!fragmentList.contains(frt)) {
					fragmentList.add(frt);
					transaction.add(replaceId, frt);
				}
				for (Fragment curShowFrt : fragmentList) {
					transaction.hide(curShowFrt);
				}
				transaction.show(frt);
				setCurShowFragment(frt);
			}
		}
		transaction.commit();
	}
	
	/**
	 * Afterwards show throws until init runs again. A second call hits a null list, and the empty
	 * catch swallows that exception.
	 */
	public void destroy() {
		try {
			fragmentList.clear();
			fragmentList = null;
			activity = null;
			mMainFragment = null;
			mContactFragment = null;
			mMessageFragment = null;
			type = null;
			replaceId = 0;
		} catch (Exception e) {
		}
	}
}
