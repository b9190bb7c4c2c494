/*
 * List dialog offering two disk sources, drawn from a string-array resource, with each row routed
 * to a click listener the caller registers. It reuses the chat item row layout and binds each
 * string to that row's TextView.
 */
package com.zalroro.qyxh.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.base.BaseAdapter;
import com.zalroro.qyxh.base.BaseListDialog;

/**
 * 选择连接磁盘对话框
 */
public class SelectFileDialog extends BaseListDialog<String, SelectFileDialog.SelectFileHolder> {

    /**
     * Both are optional; a row whose listener is null does nothing when tapped.
     */
    private View.OnClickListener networkDiskListener;
    private View.OnClickListener localDiskListener;

    public SelectFileDialog(Context context) {
        super(context);
    }

    @Override
    protected void setListeners() {
        // Keeps whatever listeners the base class sets up before adding the row handler.
        super.setListeners();
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                // Rows are matched by index alone, so the order of the resource array decides
                // which listener runs; rows past index 1 are ignored. The tapped row view is
                // passed on as the click view.
                if (position == 0) { // 网络磁盘
                    if (networkDiskListener != null)
                        networkDiskListener.onClick(v);
                } else if (position == 1) { // 本地磁盘
                    if (localDiskListener != null)
                        localDiskListener.onClick(v);
                }
            }
        });
    }

    public void setOnNetworkDiskClickListener(View.OnClickListener listener) {
        networkDiskListener = listener;
    }

    public void setOnLocalDiskClickListener(View.OnClickListener listener) {
        localDiskListener = listener;
    }


    @Override
    protected BaseAdapter.AdapterData<String> getListData() {
        // The first two entries must stay in network, then local order to match the index checks
        // above.
        String[] arrays = mContext.getResources().getStringArray(R.array.str_array_select_file_dialog);

        return new BaseAdapter.AdapterData<String>(arrays);
    }

    @Override
    protected int getAdapterLayout() {
        // Shares the chat dialog's row layout, so the same TextView id is looked up below.
        return R.layout.dialog_list_chat_item;
    }

    @Override
    protected SelectFileHolder getAdapterHolder() {
        return new SelectFileHolder();
    }

    @Override
    protected void initAdapterViews(SelectFileHolder holder, int position, View contentView) {
        holder.tvItem = (TextView) contentView.findViewById(R.id.id_tv_list_chat_item);
    }

    @Override
    protected void initAdapterData(SelectFileHolder holder, String t) {
        holder.tvItem.setText(t);
    }

    class SelectFileHolder extends BaseAdapter.ViewHolder {
        TextView tvItem;
    }
}
