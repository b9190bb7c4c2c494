/*
 * Holds a topic id, a group id and MorechatinfoBean entries, with public fields and no logic.
 */
package com.zalroro.qyxh.entity;

import java.util.List;

/**
 * 创建聊天组群返回
 */
public class CreatedGroupBean {
    /**
     * 话题id
     */
    public String topicid;
    /**
     * 群id
     */
    public String imgrpid;
    public List<MorechatinfoBean> morechatinfo;

}
