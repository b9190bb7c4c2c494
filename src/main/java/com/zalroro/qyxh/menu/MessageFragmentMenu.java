/*
 * Builds the popup menu for the message list. getListData pairs each label from the message menu
 * array, by position, with one of three icons to make MessageMenu rows. getAdapterHolder gives an
 * empty MenuViewHolder, and initAdapterViews fills it with the icon and label views of an inflated
 * row. initAdapterData then sets that row's icon and label on those views, so it relies on the
 * views already being bound.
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

public class MessageFragmentMenu extends BaseListPopupMenu<MessageFragmentMenu.MessageMenu,
        MessageFragmentMenu.MenuViewHolder> {

    public MessageFragmentMenu(Activity context) {
        super(context);
    }

    @Override
    protected void onDismiss() {

    }

    @Override
    protected BaseAdapter.AdapterData<MessageMenu> getListData() {
        int[] imgArray = {
                R.drawable.groupchat_message_menu,
                R.drawable.subjectchat_message_menu,
                R.drawable.camera_message_menu};
        String[] arrays = mContext.getResources().getStringArray(R.array.str_array_menu_message);
        List<MessageMenu> list = new ArrayList<>();
        // The label and icon share index i, so the third label gets camera_message_menu. The
        // string array must not have more than three entries, or imgArray[i] throws
        // ArrayIndexOutOfBoundsException.
        for (int i=0; i < arrays.length; i++) {
            MessageMenu menu = new MessageMenu();
            menu.imgResId = imgArray[i];
            menu.menuName = arrays[i];
            list.add(menu);
        }
        return new BaseAdapter.AdapterData<>(list);
    }

    @Override
    protected int getAdapterLayout() {
        // Reuses the contact menu row layout, which is why initAdapterViews looks up the contact
        // item ids.
        return R.layout.adapter_contact_message_menu;
    }

    @Override
    protected MenuViewHolder getAdapterHolder() {
        return new MenuViewHolder();
    }

    @Override
    protected void initAdapterViews(MenuViewHolder vhHolder, int position, View contentView) {
        vhHolder.ivImg = (ImageView)contentView.findViewById(R.id.id_iv_menu_contact_item);
        vhHolder.tvItem = (TextView)contentView.findViewById(R.id.id_tv_menu_contact_item);
    }

    @Override
    protected void initAdapterData(MenuViewHolder vhHolder, MessageMenu t) {
        // Sets the icon without a zero check, so every row must carry the drawable id that
        // getListData copied from imgArray.
        vhHolder.ivImg.setImageResource(t.imgResId);
        vhHolder.tvItem.setText(t.menuName);
    }

    class MessageMenu {
        int imgResId;
        String menuName;
    }

    class MenuViewHolder extends BaseAdapter.ViewHolder {
        ImageView ivImg;
        TextView tvItem;
    }
}
