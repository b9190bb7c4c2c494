// Stand-in for the Easemob chat SDK's OnMessageNotifyListener: the app's texts and icon for the
// notification of a new message (null or 0 keeps the default).
package com.easemob.chat;

public interface OnMessageNotifyListener {

    /** The ticker of the notification for this message. */
    String onNewMessageNotify(EMMessage message);

    /** The content text when messageNum messages from fromUsersNum senders wait. */
    String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

    String onSetNotificationTitle(EMMessage message);

    int onSetSmallIcon(EMMessage message);
}
