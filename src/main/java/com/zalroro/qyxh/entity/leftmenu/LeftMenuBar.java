/*
 * Top of a menu tree that pairs a MenuBar with a LoginBaseMenu, which in turn holds PersonalSpace,
 * Office and ZhuXiao item lists. Both fields start null under the no-argument constructor.
 */
package com.zalroro.qyxh.entity.leftmenu;

public class LeftMenuBar {
    private MenuBar menuBar;
    private LoginBaseMenu loginBaseMenu;

    public LeftMenuBar(){}

    public LeftMenuBar(MenuBar menuBar, LoginBaseMenu loginBaseMenu) {
        this.menuBar = menuBar;
        this.loginBaseMenu = loginBaseMenu;
    }

    public LoginBaseMenu getLoginBaseMenu() {
        return loginBaseMenu;
    }

    public void setLoginBaseMenu(LoginBaseMenu loginBaseMenu) {
        this.loginBaseMenu = loginBaseMenu;
    }

    public MenuBar getMenuBar() {
        return menuBar;
    }

    public void setMenuBar(MenuBar menuBar) {
        this.menuBar = menuBar;
    }
}
