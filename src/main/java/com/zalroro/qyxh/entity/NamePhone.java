/*
 * Phone-book entry whose name and number are fixed at construction; status and header start null
 * and are filled in later through setters.
 */
package com.zalroro.qyxh.entity;

/**
 * A phone-book entry sent to and returned by rest/mail; status is the portal's answer for the
 * number, header the section letter.
 */
public class NamePhone {
    private String name;
    private String phone;
    /**
     * Null until the portal's answer is applied with setStatus.
     */
    private String status;
    private String header;

    public NamePhone(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
