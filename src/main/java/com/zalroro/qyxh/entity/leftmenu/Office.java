/*
 * Wraps one MenuItem list; the constructor and setter keep the caller's list itself, not a copy.
 */
package com.zalroro.qyxh.entity.leftmenu;

import java.util.List;

public class Office {
    private List<MenuItem> office;

    public Office(){}

    public Office(List<MenuItem> office) {
        this.office = office;
    }

    public List<MenuItem> getOffice() {
        return office;
    }

    public void setOffice(List<MenuItem> office) {
        this.office = office;
    }
}
