/*
 * Builds a two-row popup menu for group info. getListData pairs each label from the group-info
 * string array with a matching icon to make GroupMenu rows. getAdapterHolder supplies an empty
 * holder, and initAdapterViews binds it to the icon and label views of the inflated row.
 * initAdapterData then writes a row's icon and label into those views. Rows are drawn with the
 * personal-space row layout, not the contact-menu one.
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

public class GroupInfoMenu extends BaseListPopupMenu<GroupInfoMenu.GroupMenu,
        GroupInfoMenu.MenuViewHolder> {

    public GroupInfoMenu(Activity context) {
        super(context);
    }

    @Override
    protected void onDismiss() {

    }

    @Override
    protected BaseAdapter.AdapterData<GroupMenu> getListData() {
        int[] imgArray = {
                R.drawable.group_info_chat,
                R.drawable.group_info_quit};
        String[] arrays = mContext.getResources().getStringArray(R.array.str_array_menu_group_info);
        List<GroupMenu> list = new ArrayList<>();
        // Index i pairs arrays[i] with imgArray[i], so index 1 gets group_info_quit. Only two
        // icons exist, so a third label would make imgArray[i] throw.
        for (int i=0; i < arrays.length; i++) {
            GroupMenu menu = new GroupMenu();
            menu.imgResId = imgArray[i];
            menu.menuName = arrays[i];
            list.add(menu);
        }
        return new BaseAdapter.AdapterData<>(list);
    }

    @Override
    protected int getAdapterLayout() {
        return R.layout.adapter_personal_space_menu;
    }

    @Override
    protected MenuViewHolder getAdapterHolder() {
        return new MenuViewHolder();
    }

    @Override
    protected void initAdapterViews(MenuViewHolder vhHolder, int position, View contentView) {
        // These ids must belong to adapter_personal_space_menu, the layout returned above. With
        // ids from another layout, findViewById returns null and initAdapterData throws a
        // NullPointerException.
        vhHolder.ivImg = (ImageView)contentView.findViewById(R.id.id_iv_menu_personal_item);
        vhHolder.tvItem = (TextView)contentView.findViewById(R.id.id_tv_menu_personal_item);
    }

    @Override
    protected void initAdapterData(MenuViewHolder vhHolder, GroupMenu t) {
        vhHolder.ivImg.setImageResource(t.imgResId);
        vhHolder.tvItem.setText(t.menuName);
    }

    class GroupMenu {
        int imgResId;
        String menuName;
    }

    class MenuViewHolder extends BaseAdapter.ViewHolder {
        ImageView ivImg;
        TextView tvItem;
    }
}
