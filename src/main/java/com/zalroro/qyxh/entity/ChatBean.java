/*
 * Serializable chat record holding a name, avatar, user and topic ids, a chatType code and a list
 * of MorechatinfoBean entries.
 */
package com.zalroro.qyxh.entity;

import java.io.Serializable;
import java.util.List;

public class ChatBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String avatar;
    public String bbsuserid;
    public int chatType;
    public String topicid;
    public List<MorechatinfoBean> morechatinfo;
}
