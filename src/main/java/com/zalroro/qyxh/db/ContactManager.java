/*
 * Lazily created singleton that answers contact lookups from the on-device table.
 */
package com.zalroro.qyxh.db;

import com.zalroro.common.application.ZalroroApplication;
import com.zalroro.qyxh.entity.User;

/**
 * Looks contacts up in the contact list kept on the device.
 */
public class ContactManager {

    private static ContactManager instance;

    public static synchronized ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    /**
     * @param bbsuserid the contact's user id, which is its chat username
     * @return the contact, or null when it is not in the list
     */
    public User getContact(String bbsuserid) {
        // Every call opens the database, reads the whole table into a map and closes it. Nothing
        // is cached, so each lookup costs a full read.
        return new UserDao(ZalroroApplication.APP_CONTEXT).getContactList().get(bbsuserid);
    }
}
