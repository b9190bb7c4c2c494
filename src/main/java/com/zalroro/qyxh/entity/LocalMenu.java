/*
 * Plain holder for one left-menu grid entry: icon, label, kind and, for portal entries, the
 * portal's menu item.
 */
package com.zalroro.qyxh.entity;

import com.zalroro.qyxh.entity.leftmenu.MenuItem;

/**
 * A grid entry of the left menu: one of the local entries, or OTHER for an entry of the portal's
 * menu (netMenu).
 */
public class LocalMenu {

    public enum MenuType {
        INDEX, CONTACT, MESSAGE, CAMERA, GUIDANCE, OTHER
    }

    private int imgSrc;
    private String name;
    private MenuType type;
    private MenuItem netMenu;

    /**
     * Leaves every field unset. The setters fill icon, type and netMenu, but name has no setter,
     * so it stays null.
     */
    public LocalMenu() {
    }

    /**
     * netMenu stays null here; setNetMenu adds it for OTHER entries.
     */
    public LocalMenu(int imgSrc, String name, MenuType type) {
        this.imgSrc = imgSrc;
        this.name = name;
        this.type = type;
    }

    public int getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(int imgSrc) {
        this.imgSrc = imgSrc;
    }

    public String getName() {
        return name;
    }

    public MenuType getType() {
        return type;
    }

    public void setType(MenuType type) {
        this.type = type;
    }

    public MenuItem getNetMenu() {
        return netMenu;
    }

    public void setNetMenu(MenuItem netMenu) {
        this.netMenu = netMenu;
    }
}
