/*
 * Builds the contacts popup menu. getListData reads the contact menu labels and pairs each one, by
 * position, with one of four icons to make ContactMenu rows. The inherited list code gets an empty
 * MenuViewHolder from getAdapterHolder, and initAdapterViews fills in its icon and label views
 * from each inflated row. initAdapterData then copies a row's icon id and label into those views.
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

public class ContactFragmentMenu extends BaseListPopupMenu<ContactFragmentMenu.ContactMenu,
 ContactFragmentMenu.MenuViewHolder> {

    public ContactFragmentMenu(Activity context) {
        super(context);
    }

    @Override
    protected void onDismiss() {}

    @Override
    protected BaseAdapter.AdapterData<ContactMenu> getListData() {
        int[] imgArray = {
                R.drawable.contact_menu_all,
                R.drawable.contact_menu_phone,
                R.drawable.contact_menu_friend,
                R.drawable.contact_menu_college};
        String[] arrays = mContext.getResources().getStringArray(R.array.str_array_menu_contact);
        List<ContactMenu> list = new ArrayList<>();
        // The same index picks the label and the icon, so the fourth label gets
        // contact_menu_college. A fifth label would make imgArray[i] throw
        // ArrayIndexOutOfBoundsException.
        for (int i=0; i < arrays.length; i++) {
            ContactMenu menu = new ContactMenu();
            menu.imgResId = imgArray[i];
            menu.menuName = arrays[i];
            list.add(menu);
        }
        return new BaseAdapter.AdapterData<>(list);
    }

    @Override
    protected int getAdapterLayout() {
        // Uses the same row layout and view ids as the chat and message menus.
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
    protected void initAdapterData(MenuViewHolder vhHolder, ContactMenu t) {
        // Unlike the chat menu, this sets the icon without checking for zero, and it depends on
        // the loop having given every row an id from imgArray.
        vhHolder.ivImg.setImageResource(t.imgResId);
        vhHolder.tvItem.setText(t.menuName);
    }

    class ContactMenu {
        int imgResId;
        String menuName;
    }

    class MenuViewHolder extends BaseAdapter.ViewHolder {
        ImageView ivImg;
        TextView tvItem;
    }
}
