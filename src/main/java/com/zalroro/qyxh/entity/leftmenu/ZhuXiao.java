/*
 * Wraps one MenuItem list in the field zhuxiao, read and written through getMenu and setMenu.
 */
package com.zalroro.qyxh.entity.leftmenu;

import java.util.List;

public class ZhuXiao {
    private List<MenuItem> zhuxiao;

    public ZhuXiao(){}

    public ZhuXiao(List<MenuItem> menu) {
        this.zhuxiao = menu;
    }

    public List<MenuItem> getMenu() {
        return zhuxiao;
    }

    public void setMenu(List<MenuItem> menu) {
        this.zhuxiao = menu;
    }
}
