// Stand-in for the Easemob chat SDK's EMChatOptions: how new messages are notified (whether,
// with sound, with vibration; the app's texts and click target).
package com.easemob.chat;

public class EMChatOptions {

    private boolean notifyBySoundAndVibrate = true;
    private boolean noticeBySound = true;
    private boolean noticedByVibrate = true;
    private OnMessageNotifyListener messageNotifyListener;
    private OnNotificationClickListener notificationClickListener;

    /** Whether new messages are notified at all. */
    public void setNotifyBySoundAndVibrate(boolean notifyBySoundAndVibrate) {
        this.notifyBySoundAndVibrate = notifyBySoundAndVibrate;
    }

    public boolean getNotificationEnable() {
        return notifyBySoundAndVibrate;
    }

    public void setNoticeBySound(boolean noticeBySound) {
        this.noticeBySound = noticeBySound;
    }

    public boolean getNoticedBySound() {
        return noticeBySound;
    }

    public void setNoticedByVibrate(boolean noticedByVibrate) {
        this.noticedByVibrate = noticedByVibrate;
    }

    public boolean getNoticedByVibrate() {
        return noticedByVibrate;
    }

    public void setNotifyText(OnMessageNotifyListener listener) {
        this.messageNotifyListener = listener;
    }

    OnMessageNotifyListener getMessageNotifyListener() {
        return messageNotifyListener;
    }

    public void setOnNotificationClickListener(OnNotificationClickListener listener) {
        this.notificationClickListener = listener;
    }

    OnNotificationClickListener getNotificationClickListener() {
        return notificationClickListener;
    }
}
