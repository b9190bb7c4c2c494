/*
 * Shows an adapter's items side by side in one scrolling row. All items are created and added at
 * once, with none recycled off screen, so the view suits short lists. setAdapter moves the data
 * observer to the new adapter. Every change or invalidation rebuilds the row and passes old item
 * views back to getView for reuse.
 */
package com.zalroro.qyxh.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向排列适配器各项的列表，可左右滑动；适配器notifyDataSetChanged后重新排列
 */
public class HorizontalListView extends HorizontalScrollView {

    /**
     * The one child a HorizontalScrollView allows; all items live in it.
     */
    private LinearLayout mContainer;
    private ListAdapter mAdapter;

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A wrap-content width lets the row grow past the screen so that it can scroll.
        addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unregistering first also lets the same adapter be set again, since registering an
            // observer twice throws.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillItems();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    // 按适配器当前的数据重建各项，已有的项视图交给getView复用
    private void fillItems() {
        int oldCount = mContainer.getChildCount();
        View[] oldViews = new View[oldCount];
        // Snapshot the children before removeAllViews clears the list.
        for (int i = 0; i < oldCount; i++) {
            oldViews[i] = mContainer.getChildAt(i);
        }
        mContainer.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Reuse goes by position. With 5 old views and 7 items, positions 0 to 4 get their old
            // view and positions 5 and 6 get null; extra old views are dropped.
            View convertView = i < oldCount ? oldViews[i] : null;
            mContainer.addView(mAdapter.getView(i, convertView, mContainer));
        }
    }
}
