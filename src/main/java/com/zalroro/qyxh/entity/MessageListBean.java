/*
 * Groups a list of NoticeBean notices with a list of SpacilGroup entries.
 */
package com.zalroro.qyxh.entity;

import java.util.List;

public class MessageListBean {
    public List<NoticeBean> notice;
    public List<SpacilGroup> spacilgroup;
}
