/*
 * Two-field push-extension payload, topic id and sender nickname, whose toString renders it as
 * JSON through a new Gson instance.
 */
package com.zalroro.qyxh.entity;

import com.google.gson.Gson;

/**
 * 环信推送消息附带参数
 */
public class Em_Apns_Ext {
    /**
     * 消息需要跳转的话题，一些公用的话题需要传topicid
     */
    public String topicid;
    /**
     * 用于显示notification的用户（from）nickname显示（用户昵称）例如：fromnick:我是nick
     */
    public String fromnick;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
