/*
 * Mutable contact record with getters and setters for the fields the contact table stores.
 */
package com.zalroro.qyxh.entity;

/**
 * A contact. username is the chat id and the key of the contact list; header is the section
 * letter the list is sorted by.
 */
public class User {
    /**
     * Used as the map key by UserDao and ContactManager, so it must be set before a user is
     * stored.
     */
    private String username;
    private String nick;
    private String header;
    private String avatar;
    private String phone;
    private String type;// colleague, friend or address_book
    /**
     * gender and staffname have setters only, so nothing here reads them back, and UserDao does
     * not save them.
     */
    private String gender;
    private String staffname;

    /**
     * Fields start null; UserDao fills them from the table's columns.
     */
    public User() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setStaffname(String staffname) {
        this.staffname = staffname;
    }
}
