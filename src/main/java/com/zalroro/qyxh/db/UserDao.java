/*
 * Stores contacts in one SQLite table with a text column per saved User field. saveContactList
 * wipes the table and inserts the given list in one transaction, and getContactList reads every
 * row into a map keyed by username. Each method closes the helper when done, so every call opens
 * the database anew.
 */
package com.zalroro.qyxh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalroro.qyxh.entity.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contact list kept on the device (SQLite). Saving replaces the whole list.
 */
public class UserDao {

    private static final String DATABASE_NAME = "qyxh.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "contacts";
    /**
     * The username column is the contact key, though the table declares no key or uniqueness.
     */
    private static final String COLUMN_NAME_ID = "username";
    private static final String COLUMN_NAME_NICK = "nick";
    private static final String COLUMN_NAME_HEADER = "header";
    private static final String COLUMN_NAME_AVATAR = "avatar";
    private static final String COLUMN_NAME_PHONE = "phone";
    private static final String COLUMN_NAME_TYPE = "type";

    private DbOpenHelper dbHelper;

    public UserDao(Context context) {
        // The application context is used, so the helper never keeps a short-lived context such as
        // an activity.
        dbHelper = new DbOpenHelper(context.getApplicationContext());
    }

    public void saveContactList(List<User> contactList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting and inserting share the transaction. If anything throws, endTransaction
            // rolls back without setTransactionSuccessful, and the old list remains.
            db.delete(TABLE_NAME, null, null);
            for (User user : contactList) {
                ContentValues values = new ContentValues();
                // gender and staffname are not stored, so they come back null from getContactList.
                values.put(COLUMN_NAME_ID, user.getUsername());
                values.put(COLUMN_NAME_NICK, user.getNick());
                values.put(COLUMN_NAME_HEADER, user.getHeader());
                values.put(COLUMN_NAME_AVATAR, user.getAvatar());
                values.put(COLUMN_NAME_PHONE, user.getPhone());
                values.put(COLUMN_NAME_TYPE, user.getType());
                // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
                // so that row is left out while the rest commit.
                db.insert(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Runs in finally, so the database is released even after a failure.
            dbHelper.close();
        }
    }

    /**
     * @return the saved contacts by username
     */
    public Map<String, User> getContactList() {
        Map<String, User> users = new HashMap<String, User>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Reads all columns of all rows, in no set order.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                User user = new User();
                user.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
                user.setHeader(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER)));
                user.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR)));
                user.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHONE)));
                user.setType(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
                // Rows that share a username collapse: the one read later replaces the earlier one
                // in the map.
                users.put(user.getUsername(), user);
            }
        } finally {
            cursor.close();
            dbHelper.close();
        }
        return users;
    }

    private static class DbOpenHelper extends SQLiteOpenHelper {

        DbOpenHelper(Context context) {
            // Fixed at version 1; onCreate builds the table the first time the file is opened.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT, "
                    + COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_HEADER + " TEXT, "
                    + COLUMN_NAME_AVATAR + " TEXT, " + COLUMN_NAME_PHONE + " TEXT, "
                    + COLUMN_NAME_TYPE + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
