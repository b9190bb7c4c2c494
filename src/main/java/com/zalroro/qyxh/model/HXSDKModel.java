/*
 * Declares the storage contract for the logged-in user's profile strings (id, nickname, avatar,
 * password, grade, points, forum user id, grade image) and the message alert settings, while a
 * subclass decides where they live. Each save method reports success as a boolean, and each get
 * method returns the stored string. The notification, sound and vibrate settings are keyed by user
 * name, but the speaker setting is one global flag. The remaining boolean switches have fixed
 * defaults here and change only when a subclass overrides them.
 */
package com.zalroro.qyxh.model;

/**
 * HX SDK Model抽象类
 *
 */
abstract public class HXSDKModel {

    /**
     * 保存 HXId
     */
    abstract public boolean saveHXId(String hxId);

    /**
     * 得到HXId
     */
    abstract public String getHXId();

    /**
     * 保存NICK
     */
    abstract public boolean saveNick(String nick);

    /**
     * 得到 Nick
     */
    abstract public String getNick();

    /**
     * 保存Avatar
     */
    abstract public boolean saveAvatar(String avatar);

    /**
     * 得到Avatar
     */
    abstract public String getAvatar();

    /**
     * 保存pwd
     */
    abstract public boolean savePassword(String pwd);

    /**
     * 得到pwd
     */
    abstract public String getPwd();


    /**
     * 获取会员等级
     */
    abstract public String getGrade();

    /**
     * 保存会员等级
     */
    abstract public boolean saveGrade(String grade);

    /**
     * 获取用户积分
     */
    abstract public String getPoints();

    /**
     * Stores the value that getPoints later returns, and the result tells whether the write
     * succeeded.
     */
    abstract public boolean savePoints(String points);

    /**
     * 会员userid
     */
    abstract public String getBbsuserid();

    /**
     * 保存会员userid
     */
    abstract public boolean saveBbsuserid(String bbsuserid);

    /**
     * 保存会员等级图片地址
     */
    public abstract boolean saveGradeImg(String gradeImg);

    /**
     * 获取会员等级图片地址
     */
    public abstract String getGradeImg();

    /**
     * 设置接收到新消息是否通知与更新UI
     */
    abstract public void setSettingMsgNotification(String username, boolean enabled);

    /**
     * 获取新消息是否通知与更新UI标志
     */
    abstract public boolean getSettingMsgNotification(String username);

    /**
     * 设置接收到消息是否有声音提示
     */
    abstract public void setSettingMsgSound(String username, boolean enabled);

    /**
     * 获取消息声音提示标志
     */
    abstract public boolean getSettingMsgSound(String username);

    /**
     * 设置接收到消息是否 有震动提示
     */
    abstract public void setSettingMsgVibrate(String username, boolean enabled);

    /**
     * 获取消息震动提示标志
     */
    abstract public boolean getSettingMsgVibrate(String username);

    /**
     * 设置发送消息是否使用扬声器
     */
    abstract public void setSettingMsgSpeaker(boolean enabled);

    /**
     * 获取发送消息扬声器模式标志
     */
    abstract public boolean getSettingMsgSpeaker();

    /**
     * 获取当前App processName
     */
    abstract public String getAppProcessName();

    /**
     * 是否按照环信的方式获取好友列表
     */
    public boolean getUseHXRoster() {
        return false;
    }

    /**
     * 是否自动接收邀请
     */
    public boolean getAcceptInvitationAlways() {
        return false;
    }

    /**
     * 是否使用被阅提示
     */
    public boolean getRequireReadAck() {
        // Read receipts are the only switch here that defaults to on.
        return true;
    }

    /**
     * 是否使用送达提示
     */
    public boolean getRequireDeliveryAck() {
        return false;
    }

    /**
     * Debug mode stays off unless a subclass overrides this.
     */
    public boolean isDebugMode() {
        return false;
    }

    /**
     * 是否沙盒模式
     */
    public boolean isSandboxMode() {
        return false;
    }

}
