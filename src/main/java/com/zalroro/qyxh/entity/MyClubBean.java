/*
 * Serializable club entry with attachment, name, user, group, club and creator ids, int topicid,
 * cont and typenews, plus MorechatinfoBean previews.
 */
package com.zalroro.qyxh.entity;

import java.io.Serializable;
import java.util.List;

public class MyClubBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String attachid;
    public String clubname;
    public String bbsuserid;
    public String groupid_hx;
    public String clubid;
    public String createid;
    public int topicid;
    public int cont;
    public int typenews;
    public List<MorechatinfoBean> morechatinfo;
}
