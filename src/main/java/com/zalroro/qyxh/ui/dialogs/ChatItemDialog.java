/*
 * Shows a list dialog of strings for chat item actions, supplying the hooks BaseListDialog needs:
 * the data, the row layout, a holder per row, view lookup and text binding.
 */
package com.zalroro.qyxh.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.base.BaseAdapter;
import com.zalroro.qyxh.base.BaseListDialog;

/**
 * 聊天Item项对话框
 */
public class ChatItemDialog extends BaseListDialog<String, ChatItemDialog.ChatItemHolder> {

    /**
     * Caller-supplied entries; null when the one-argument constructor is used.
     */
    private String[] data;

    public ChatItemDialog(Context context) {
        super(context);
    }

    public ChatItemDialog(Context context, String[] data) {
        this(context);
        this.data = data;
    }

    @Override
    protected BaseAdapter.AdapterData<String> getListData() {
        // A null or zero-length array falls back to the resource list, so passing new String[0]
        // shows the default entries.
        String[] arrays = (data != null && data.length > 0) ? data : mContext.getResources().getStringArray(R.array.str_array_chat_operators_TXT);

        return new BaseAdapter.AdapterData<String>(arrays);
    }

    @Override
    protected int getAdapterLayout() {
        return R.layout.dialog_list_chat_item;
    }

    @Override
    protected ChatItemHolder getAdapterHolder() {
        return new ChatItemHolder();
    }

    @Override
    protected void initAdapterViews(ChatItemHolder holder, int position, View contentView) {
        holder.tvItem = (TextView) contentView.findViewById(R.id.id_tv_list_chat_item);
    }

    @Override
    protected void initAdapterData(ChatItemHolder holder, String t) {
        holder.tvItem.setText(t);
    }

    /**
     * Keeps the row's TextView, found once in initAdapterViews, so initAdapterData only has to set
     * its text.
     */
    class ChatItemHolder extends BaseAdapter.ViewHolder {
        TextView tvItem;
    }
}
