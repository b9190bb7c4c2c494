/*
 * Holds one company's id and name for the examine form, whose spinner shows the name.
 */
package com.zalroro.qyxh.ui.fragments;

/**
 * A company of rest/enterprice, as the examine form's spinner lists it.
 */
public class EntDoc {
    private String entId;
    private String entName;

    public String getEntId() {
        return entId;
    }

    /**
     * The spinner shows this: the company name.
     */
    @Override
    public String toString() {
        return entName;
    }
}
