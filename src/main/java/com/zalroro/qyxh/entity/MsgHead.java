/*
 * Value holder for a message-list header row; only the unread count can change after construction.
 */
package com.zalroro.qyxh.entity;

/**
 * A fixed entry at the top of the message list, with its unread count.
 */
public class MsgHead {

    public enum MsgType {
        MSG_NOTIFICATION, MSG_SUBJECT, MSG_CONFERENCE, MSG_CLUB
    }

    private int img;
    private String name;
    /**
     * The count is updated in place through setMsgCount rather than by replacing the object.
     */
    private int msgCount;
    private MsgType type;

    public MsgHead(int img, String name, int msgCount, MsgType type) {
        this.img = img;
        this.name = name;
        this.msgCount = msgCount;
        this.type = type;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public MsgType getType() {
        return type;
    }
}
