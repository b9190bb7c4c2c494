/*
 * Plain holder for a message's sender, ids and body strings.
 */
package com.zalroro.qyxh.entity;

public class HXMessageBean {

    //消息发送人
    public String from;
    public String msg_id;
    public String speakid;
    public String[] bodies;
}
