// Stand-in for the Easemob chat SDK's EMConversation: the messages exchanged with one user or
// in one group, in the order they were added, and how many received ones are unread.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String username;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unreadMsgCount = 0;

    EMConversation(String username) {
        this.username = username;
    }

    /** The user id or group id this conversation is with. */
    public String getUserName() {
        return username;
    }

    public synchronized void addMessage(EMMessage message) {
        messages.add(message);
        if (message.direct == EMMessage.Direct.RECEIVE) {
            unreadMsgCount++;
        }
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    /** Removes the message with this id from the conversation. */
    public synchronized void removeMessage(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                messages.remove(i);
                return;
            }
        }
    }

    public synchronized int getMsgCount() {
        return messages.size();
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public synchronized void resetUnreadMsgCount() {
        unreadMsgCount = 0;
    }

    public synchronized boolean isGroup() {
        EMMessage last = getLastMessage();
        return last != null && last.getChatType() == EMMessage.ChatType.GroupChat;
    }

    synchronized void clear() {
        messages.clear();
        unreadMsgCount = 0;
    }
}
