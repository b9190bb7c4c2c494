/*
 * Builds the popup menu for a chat screen. getListData turns a string-array resource into ChatMenu
 * rows, pairing each label by position with one of three icons. getAdapterHolder hands out an
 * empty ChatMenuHolder, and initAdapterViews finds the icon and label views in the inflated row.
 * initAdapterData then copies a row into the holder, so it relies on the fields that
 * initAdapterViews has set. The isGroup flag is fixed at construction and picks the group or
 * single-chat labels.
 */
package com.zalroro.qyxh.menu;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.base.BaseAdapter;
import com.zalroro.qyxh.base.BaseListPopupMenu;

import java.util.ArrayList;
import java.util.List;

public class ChatActivityMenu extends BaseListPopupMenu<ChatActivityMenu.ChatMenu,
        ChatActivityMenu.ChatMenuHolder> {

    /**
     * Set once in the constructor and read only by getListData.
     */
    private boolean isGroup;

    public ChatActivityMenu(Activity context, boolean isGroup) {
        super(context);
        this.isGroup = isGroup;
    }

    @Override
    public BaseAdapter.AdapterData<ChatMenu> getListData() {
        int[] imgArray = {
                R.drawable.chatting_menu_contact,
                R.drawable.chatting_menu_clear,
                R.drawable.chatting_menu_files};
        String[] arrays;
        // Group and single chats use different label arrays, but both share the same three icons
        // in the same order.
        if (isGroup) {
            arrays = mContext.getResources().getStringArray(R.array.str_array_menu_chat_group);
        } else {
            arrays = mContext.getResources().getStringArray(R.array.str_array_menu_chat_single);
        }
        List<ChatMenu> list = new ArrayList<>();
        // Row i gets arrays[i] as its label and imgArray[i] as its icon, so i = 1 pairs the second
        // label with chatting_menu_clear. The chosen array must have at most three entries, or
        // imgArray[i] throws ArrayIndexOutOfBoundsException.
        for (int i=0; i < arrays.length; i++) {
            ChatMenu menu = new ChatMenu();
            menu.imgResId = imgArray[i];
            menu.menuName = arrays[i];
            list.add(menu);
        }
        return new BaseAdapter.AdapterData<>(list);
    }

    @Override
    protected void onDismiss() {

    }

    @Override
    protected int getAdapterLayout() {
        return R.layout.adapter_contact_message_menu;
    }

    @Override
    protected ChatMenuHolder getAdapterHolder() {
        return new ChatMenuHolder();
    }

    @Override
    protected void initAdapterViews(ChatMenuHolder vhHolder, int position, View contentView) {
        vhHolder.ivImg = (ImageView)contentView.findViewById(R.id.id_iv_menu_contact_item);
        vhHolder.tvItem = (TextView)contentView.findViewById(R.id.id_tv_menu_contact_item);
    }

    @Override
    protected void initAdapterData(ChatMenuHolder vhHolder, ChatMenu t) {
        // Zero is never a valid Android resource id, so a row without an icon keeps whatever image
        // the layout gives the ImageView.
        if (t.imgResId != 0) {
            vhHolder.ivImg.setImageResource(t.imgResId);
        }
        vhHolder.tvItem.setText(t.menuName);
    }

    class ChatMenu {
        int imgResId;
        String menuName;
    }

    class ChatMenuHolder extends BaseAdapter.ViewHolder {
        ImageView ivImg;
        TextView tvItem;
    }
}
