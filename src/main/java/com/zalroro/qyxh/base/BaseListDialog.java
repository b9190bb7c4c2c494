/*
 * Shows a titled list dialog two thirds of the screen wide, with rows built from subclass hooks.
 * getListData supplies the items, getAdapterLayout and getAdapterHolder define each row, and
 * initAdapterViews and initAdapterData fill it through an inner adapter that reuses row views.
 * Title and click setters use views found in initViews, so they work only after onCreate has run.
 */
package com.zalroro.qyxh.base;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalroro.qiyuanxinhe.R;

/**
 * Function：基础列表弹出框，只支持ListView
 */
public abstract class BaseListDialog<T, H extends BaseAdapter.ViewHolder> extends BaseDialog {

    private LinearLayout llRoot;
    private TextView tvTitle;
    private ListView lvContent;
    private LvBaseDialogAdapter adapter;

    public BaseListDialog(Context context) {
        super(context);
    }

    @Override
    protected void initLayout() {
        // Calls Dialog's own setContentView here, because this class, unlike the alert dialog,
        // does not override it.
        setContentView(R.layout.dialog_list_base);
    }

    @Override
    protected void initViews() {
        llRoot = (LinearLayout) findViewById(R.id.id_ll_root_dialog_list_base);
        tvTitle = (TextView) findViewById(R.id.id_tv_title_list_dialog);
        lvContent = (ListView) findViewById(R.id.id_lv_content_list_dialog);
    }

    @Override
    protected void initData() {
        BaseAdapter.AdapterData<T> data = getListData();
        adapter = new LvBaseDialogAdapter(mContext, data);
        lvContent.setAdapter(adapter);
        llRoot.getLayoutParams().width = 2 * outMetrics.widthPixels / 3;
    }

    @Override
    protected void setListeners() {
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        tvTitle.setText(titleId);
    }

    public void setTitleVisibility(int visibility) {
        tvTitle.setVisibility(visibility);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        lvContent.setOnItemClickListener(listener);
    }

    /**
     * An inner, non-static class so it can call the dialog's abstract hooks; row holders are
     * reused through view tags.
     */
    class LvBaseDialogAdapter extends BaseAdapter<T> {
        @SuppressWarnings("unchecked")
        public LvBaseDialogAdapter(Context context, AdapterData<T> data) {
            super(context, data);
        }

        @Override
        protected boolean isReuse() {
            return true;
        }

        @Override
        protected int getLayout() {
            // A layout id of 0 counts as unset and fails when the first row is inflated.
            if (getAdapterLayout() == 0) {
                throw new RuntimeException("You must set the listview adapter layout.");
            }
            return getAdapterLayout();
        }

        @Override
        protected ViewHolder getHolder() {
            // Called twice per new row, once for the check and once for the result. It should
            // return a fresh holder each time, because a shared instance would let rows overwrite
            // each other's views.
            if (getAdapterHolder() == null) {
                throw new RuntimeException("You must set the ViewHolder first.");
            }
            return getAdapterHolder();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void initViews(ViewHolder vhHolder, int position, View contentView) {
            // The unchecked cast holds because every holder passed in came from getAdapterHolder,
            // which returns H.
            initAdapterViews((H) vhHolder, position, contentView);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void initData(ViewHolder vhHolder, int position, View contentView) {
            // Reads through getData, so an AdapterData swapped in by setData is used, with the row
            // position as a direct index.
            T t = getData().get(position);
            initAdapterData((H) vhHolder, t);
        }

    }

    /**
     * 弹出框填充的adapter-view布局
     */
    protected abstract int getAdapterLayout();

    /**
     * 弹出框填充的adapter-view的ViewHolder
     */
    protected abstract H getAdapterHolder();

    /**
     * 初始化适配器view
     */
    protected abstract void initAdapterViews(H h, int position, View contentView);

    /**
     * 初始化适配器数据
     */
    protected abstract void initAdapterData(H h, T t);

    /**
     * 获取listview需要的数据集合
     */
    protected abstract BaseAdapter.AdapterData<T> getListData();

}
