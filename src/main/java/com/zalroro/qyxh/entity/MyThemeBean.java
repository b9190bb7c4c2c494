/*
 * Serializable entry with creation time, group ids and name, user id, rftype, int topicid, cont
 * and typenews, plus MorechatinfoBean previews.
 */
package com.zalroro.qyxh.entity;

import java.io.Serializable;
import java.util.List;

public class MyThemeBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String createtime;
    public String imgrpid;
    public String dialoggrpname;
    public String dialoggrpId;
    public int topicid;
    public String bbsuserid;
    public int cont;
    public String rftype;
    public int typenews;
    public List<MorechatinfoBean> morechatinfo;
}
