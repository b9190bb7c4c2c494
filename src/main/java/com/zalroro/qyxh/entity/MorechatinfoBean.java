/*
 * Serializable preview entry with nickname, expression, user id, and int topicid, cont and
 * typenews values.
 */
package com.zalroro.qyxh.entity;

import java.io.Serializable;

public class MorechatinfoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String nickname;
    public String expression;
    public String bbsuserid;
    public int topicid;
    public int cont;
    public int typenews;
}
