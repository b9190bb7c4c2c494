/*
 * Builds the popup menu for the personal space screen. getListData turns the personal menu labels
 * into PersonalMenu rows, giving each row an entry from a three-slot icon array in which every
 * slot is ic_launcher. getAdapterHolder supplies the holder, and initAdapterViews binds it to the
 * row's views. initAdapterData then fills in only the label text.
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

public class PersonalSpaceMenu extends BaseListPopupMenu<PersonalSpaceMenu.PersonalMenu,
        PersonalSpaceMenu.MenuViewHolder> {

    public PersonalSpaceMenu(Activity context) {
        super(context);
    }

    @Override
    protected BaseAdapter.AdapterData<PersonalMenu> getListData() {
        int[] imgArray = {
                R.drawable.ic_launcher,
                R.drawable.ic_launcher,
                R.drawable.ic_launcher};
        String[] arrays = mContext.getResources().getStringArray(R.array.str_array_menu_personal);
        List<PersonalMenu> list = new ArrayList<>();
        // Index i reads imgArray[i] even though every slot holds the same drawable, so the label
        // array still must not exceed three entries.
        for (int i=0; i < arrays.length; i++) {
            PersonalMenu menu = new PersonalMenu();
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
        return R.layout.adapter_personal_space_menu;
    }

    @Override
    protected MenuViewHolder getAdapterHolder() {
        return new MenuViewHolder();
    }

    @Override
    protected void initAdapterViews(MenuViewHolder vhHolder, int position, View contentView) {
        // The ids come from adapter_personal_space_menu, the layout returned by getAdapterLayout.
        vhHolder.ivImg = (ImageView)contentView.findViewById(R.id.id_iv_menu_personal_item);
        vhHolder.tvItem = (TextView)contentView.findViewById(R.id.id_tv_menu_personal_item);
    }

    @Override
    protected void initAdapterData(MenuViewHolder vhHolder, PersonalMenu t) {
        // Only the label is set here, so each row's ImageView shows whatever the layout declares,
        // whatever the row's imgResId is.
        vhHolder.tvItem.setText(t.menuName);
    }

    class PersonalMenu {
        int imgResId;
        String menuName;
    }

    class MenuViewHolder extends BaseAdapter.ViewHolder {
        ImageView ivImg;
        TextView tvItem;
    }
}
