/*
 * Notice entry whose equality and hash rest on topicid alone, so list or set lookups treat two
 * notices with the same topic as one.
 */
package com.zalroro.qyxh.entity;

import java.util.List;

public class NoticeBean {
    /**
     * 消息类型  （1文字，2图片，3语音，语音前加语音标识，4视频）Video
     */
    public int typenews;
    public String nums;
    public String top;
    public String rftype;
    public String imgrpid;
    public String bbsuserid;
    public String expression;
    public String nickname;
    /**
     * 话题id
     */
    public int topicid = -1;
    public int cont;
    //预览会议信息
    public List<MorechatinfoBean> morechatinfo;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NoticeBean)) {
            return false;
        }
        NoticeBean noticeBean = (NoticeBean) o;
        return topicid == noticeBean.topicid;
    }

    @Override
    public int hashCode() {
        return topicid;
    }
}
