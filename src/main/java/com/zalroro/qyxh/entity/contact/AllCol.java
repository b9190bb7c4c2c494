/*
 * Holder for colleague contacts, with no accessor for its list.
 */
package com.zalroro.qyxh.entity.contact;

import java.util.List;

/**
 * The colleagues part of rest/mail: each inner list is one contact's items.
 */
public class AllCol {
    private List<List<ContactItem>> childsList;
}
