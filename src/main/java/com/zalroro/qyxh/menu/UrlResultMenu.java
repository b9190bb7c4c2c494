/*
 * Builds a text-only popup menu of options for a URL result. getListData wraps each string from
 * the URL-result array in a UrlMenu and does not set an icon. getAdapterHolder supplies an empty
 * holder, and initAdapterViews binds it to the icon and label views of an inflated
 * adapter_url_result_menu row. initAdapterData then sets only the label.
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

public class UrlResultMenu extends BaseListPopupMenu<UrlResultMenu.UrlMenu,
        UrlResultMenu.MenuViewHolder> {

    public UrlResultMenu(Activity context) {
        super(context);
    }

    @Override
    protected BaseAdapter.AdapterData<UrlMenu> getListData() {
        String[] arrays = mContext.getResources().getStringArray(R.array.str_array_menu_url_result);
        List<UrlMenu> list = new ArrayList<>();
        // There is no icon array to match, so any number of labels works, and every row's imgResId
        // keeps the int default of 0.
        for (int i=0; i < arrays.length; i++) {
            UrlMenu menu = new UrlMenu();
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
        return R.layout.adapter_url_result_menu;
    }

    @Override
    protected MenuViewHolder getAdapterHolder() {
        return new MenuViewHolder();
    }

    @Override
    protected void initAdapterViews(MenuViewHolder vhHolder, int position, View contentView) {
        vhHolder.ivImg = (ImageView)contentView.findViewById(R.id.id_iv_menu_url);
        // The icon view is still looked up and kept in the holder, even though initAdapterData
        // never changes it.
        vhHolder.tvItem = (TextView)contentView.findViewById(R.id.id_tv_menu_url);
    }

    @Override
    protected void initAdapterData(MenuViewHolder vhHolder, UrlMenu t) {
        // Only the text changes per row, so each row's icon stays exactly as the layout defines
        // it.
        vhHolder.tvItem.setText(t.menuName);
    }

    class UrlMenu {
        int imgResId;
        String menuName;
    }

    class MenuViewHolder extends BaseAdapter.ViewHolder {
        ImageView ivImg;
        TextView tvItem;
    }
}
