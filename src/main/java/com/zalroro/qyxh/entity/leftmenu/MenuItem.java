/*
 * Read-only menu node. childs nests further MenuItems, forming a tree, and stays null when nothing
 * fills it.
 */
package com.zalroro.qyxh.entity.leftmenu;

import java.util.List;

public class MenuItem {
    private String url;
    private String icon;
    private String title;
    private String mark;
    private List<MenuItem> childs;

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getMark() {
        return mark;
    }

    public List<MenuItem> getChilds() {
        return childs;
    }
}
