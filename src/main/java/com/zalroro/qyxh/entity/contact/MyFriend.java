/*
 * Holder for friend contacts, with no accessor for its list.
 */
package com.zalroro.qyxh.entity.contact;

import java.util.List;

/**
 * The friends part of rest/mail: each inner list is one contact's items.
 */
public class MyFriend {
    private List<List<ContactItem>> childsList;
}
