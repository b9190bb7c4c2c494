package com.zalroro.qyxh.ui.fragments;

/**
 * A company of rest/enterprice, as the examine form's spinner lists it.
 */
public class EntDoc {
    private String entid;
    private String entname;

    public String getEntId() {
        return entid;
    }

    /**
     * The spinner shows this: the company name.
     */
    @Override
    public String toString() {
        return entname;
    }
}
