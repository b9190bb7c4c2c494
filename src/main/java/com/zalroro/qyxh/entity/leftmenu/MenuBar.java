/*
 * Holds one Menu, exposed as getDomainMenu/setDomainMenu rather than under its field name menu.
 */
package com.zalroro.qyxh.entity.leftmenu;

public class MenuBar {
    private Menu menu;

    public MenuBar(){}

    public MenuBar(Menu domainMenu) {
        this.menu = domainMenu;
    }

    public Menu getDomainMenu() {
        return menu;
    }

    public void setDomainMenu(Menu domainMenu) {
        this.menu = domainMenu;
    }

}
