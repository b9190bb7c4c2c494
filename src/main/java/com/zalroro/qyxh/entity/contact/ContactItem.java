/*
 * Read-only contact item with only getters and no setters or constructor arguments, so its fields
 * change only through reflection and otherwise stay null.
 */
package com.zalroro.qyxh.entity.contact;

/**
 * One item of a contact in rest/mail; mark names what title/url/icon hold.
 */
public class ContactItem {
    private String mark;
    private String icon;
    private String title;
    private String url;

    public String getMark() {
        return mark;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
