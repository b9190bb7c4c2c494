/*
 * Wraps one MenuItem list; the constructor and setter keep the caller's list itself, so later
 * changes to it show through the getter.
 */
package com.zalroro.qyxh.entity.leftmenu;

import java.util.List;

public class PersonalSpace {
    private List<MenuItem> personalSpace;

    public PersonalSpace(){}

    public PersonalSpace(List<MenuItem> personalSpace) {
        this.personalSpace = personalSpace;
    }

    public List<MenuItem> getPersonalSpace() {
        return personalSpace;
    }

    public void setPersonalSpace(List<MenuItem> personalSpace) {
        this.personalSpace = personalSpace;
    }
}
