/*
 * Groups three MenuItem list holders, PersonalSpace, Office and ZhuXiao, under getters and
 * setters; the no-argument constructor leaves all three null.
 */
package com.zalroro.qyxh.entity.leftmenu;

public class LoginBaseMenu {
    private PersonalSpace personalSpace;
    private Office office;
    private ZhuXiao zhuXiao;

    public LoginBaseMenu(){}

    public LoginBaseMenu(PersonalSpace personalSpace, Office office, ZhuXiao menu) {
        this.personalSpace = personalSpace;
        this.office = office;
        this.zhuXiao = menu;
    }

    public PersonalSpace getPersonalSpace() {
        return personalSpace;
    }

    public void setPersonalSpace(PersonalSpace personalSpace) {
        this.personalSpace = personalSpace;
    }

    public Office getOffice() {
        return office;
    }

    public void setOffice(Office office) {
        this.office = office;
    }

    /**
     * The zhuXiao field is exposed as getMenu/setMenu, so bean-property tools see a property named
     * menu rather than zhuXiao.
     */
    public ZhuXiao getMenu() {
        return zhuXiao;
    }

    public void setMenu(ZhuXiao menu) {
        this.zhuXiao = menu;
    }
}
