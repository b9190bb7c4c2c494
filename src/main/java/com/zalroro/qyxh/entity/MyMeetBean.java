/*
 * Serializable entry with user, column and group ids, nickname, column name, int topicid, cont and
 * typenews, plus MorechatinfoBean previews.
 */
package com.zalroro.qyxh.entity;

import java.io.Serializable;
import java.util.List;

public class MyMeetBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String bbsuserid;
    public String columnid;
    public String groupid_hx;
    public String nickname;
    public String columnname;
    public int topicid;
    public int cont;
    public int typenews;
    public List<MorechatinfoBean> morechatinfo;
}
