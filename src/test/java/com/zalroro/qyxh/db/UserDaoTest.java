/*
 * Checks UserDao's contact table under Robolectric. Saved users must come back from
 * getContactList, keyed by username, with nick, header, type and phone. ContactManager must find
 * them by the same key and give null for an unknown one. A second save must replace the whole list
 * instead of adding to it.
 */
package com.zalroro.qyxh.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.zalroro.qyxh.entity.User;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

    /**
     * Header and type are fixed, so only username, nick and phone vary between users; phone may be
     * null.
     */
    private static User user(String username, String nick, String phone) {
        User user = new User();
        user.setUsername(username);
        user.setNick(nick);
        user.setHeader("Z");
        user.setPhone(phone);
        user.setType("colleague");
        return user;
    }

    @Test
    public void contactsAreKeptAndFoundByBbsuserid() {
        Context context = RuntimeEnvironment.getApplication();
        // Separate UserDao instances save and read, so the values must come back from the
        // database, not from the object.
        new UserDao(context).saveContactList(Arrays.asList(user("1001", "张三", "13800000000"),
                user("1002", "李四", null)));

        Map<String, User> contacts = new UserDao(context).getContactList();
        assertEquals(2, contacts.size());
        assertEquals("张三", contacts.get("1001").getNick());
        assertEquals("Z", contacts.get("1001").getHeader());
        assertEquals("colleague", contacts.get("1002").getType());
        // ContactManager is expected to see contacts saved through UserDao without any load step
        // in the test.
        assertEquals("13800000000", ContactManager.getInstance().getContact("1001").getPhone());
        assertNull(ContactManager.getInstance().getContact("9999"));
    }

    @Test
    public void savingReplacesTheList() {
        Context context = RuntimeEnvironment.getApplication();
        UserDao dao = new UserDao(context);
        dao.saveContactList(Arrays.asList(user("1001", "a", null), user("1002", "b", null)));
        // The nick contains a single quote, which must be stored and read back unchanged.
        dao.saveContactList(Arrays.asList(user("1003", "O'Brien", null)));

        Map<String, User> contacts = dao.getContactList();
        assertEquals(1, contacts.size());
        assertEquals("O'Brien", contacts.get("1003").getNick());
    }
}
