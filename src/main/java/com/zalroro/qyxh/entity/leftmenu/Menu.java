/*
 * Top-level menu container: a read-only list of MenuItem entries.
 */
package com.zalroro.qyxh.entity.leftmenu;

import java.util.List;

public class Menu {
    private List<MenuItem> menu;

    public List<MenuItem> getMenu() {
        return menu;
    }
}
