// Stand-in for the Easemob chat SDK's EMChatManager: the chat client, in memory. It keeps the
// logged-in user and, per user, the conversations keyed by the other user's id or the group id.
// login/logout/sendMessage accept at once and call back on the main thread. receiveMessage is
// where a message arriving from the network enters: it is stored in its conversation, the event
// listeners are told, and, while the app is not in the foreground, a notification is posted
// with the texts and click intent of the chat options' listeners.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.util.EasyUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    /** Error code of an operation that needs a logged-in user. */
    static final int ERROR_NOT_LOGGED_IN = 201;
    private static final int NOTIFY_ID = 341;

    private static final EMChatManager instance = new EMChatManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EMChatOptions chatOptions = new EMChatOptions();
    private final Map<String, Hashtable<String, EMConversation>> userConversations = new HashMap<String, Hashtable<String, EMConversation>>();
    private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    private final List<EMEventListener> eventListeners = new CopyOnWriteArrayList<EMEventListener>();
    private final Set<String> notifyFromUsers = new HashSet<String>();
    private int notifyMessageCount = 0;
    private Context appContext;
    private volatile String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    void init(Context context) {
        appContext = context;
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    /** The logged-in user's id, null when nobody is logged in. */
    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * The password is ignored and any non-empty username logs in at once, whereas the real SDK
     * checks the credentials with the Easemob server before it calls back.
     */
    public void login(final String username, String password, final EMCallBack callback) {
        if (TextUtils.isEmpty(username)) {
            postError(callback, ERROR_NOT_LOGGED_IN, "username is empty");
            return;
        }
        currentUser = username;
        loadAllConversations();
        postSuccess(callback);
    }

    public void logout(EMCallBack callback) {
        // Only local state is reset here; the real SDK also closes its connection to the Easemob
        // server.
        currentUser = null;
        conversations = new Hashtable<String, EMConversation>();
        clearNotification();
        postSuccess(callback);
    }

    /** Makes the logged-in user's conversations the current ones. */
    public synchronized void loadAllConversations() {
        if (currentUser == null) {
            return;
        }
        Hashtable<String, EMConversation> stored = userConversations.get(currentUser);
        if (stored == null) {
            stored = new Hashtable<String, EMConversation>();
            userConversations.put(currentUser, stored);
        }
        conversations = stored;
    }

    /** The conversation with this user or group, created empty when there is none. */
    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** Removes every message of the conversation; false when there is none. */
    public synchronized boolean clearConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            return false;
        }
        conversation.clear();
        return true;
    }

    /** Stores the message in its conversation and reports the outcome on the main thread. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        // Nothing goes over the network here: the message is only added to the local conversation
        // and marked sent, while the real SDK delivers it through the Easemob server and can
        // report a network failure.
        getConversation(message.getConversationId()).addMessage(message);
        if (currentUser == null) {
            message.status = EMMessage.Status.FAIL;
            postError(callback, ERROR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        message.status = EMMessage.Status.SUCCESS;
        postSuccess(callback);
    }

    /** Delivers a message that arrived for the logged-in user. */
    public void receiveMessage(final EMMessage message) {
        message.status = EMMessage.Status.SUCCESS;
        getConversation(message.getConversationId()).addMessage(message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EMNotifierEvent event = new EMNotifierEvent(message);
                for (EMEventListener listener : eventListeners) {
                    listener.onEvent(event);
                }
                notifyNewMessage(message);
            }
        });
    }

    public void registerEventListener(EMEventListener listener) {
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    /** The user is back in the app: the new message notification and its counts are cleared. */
    public void activityResumed() {
        clearNotification();
    }

    private synchronized void clearNotification() {
        notifyFromUsers.clear();
        notifyMessageCount = 0;
        if (appContext != null) {
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
        }
    }

    private synchronized void notifyNewMessage(EMMessage message) {
        if (appContext == null || !chatOptions.getNotificationEnable() || EasyUtils.isAppRunningForeground(appContext)) {
            return;
        }
        notifyFromUsers.add(message.getFrom());
        notifyMessageCount++;

        OnMessageNotifyListener texts = chatOptions.getMessageNotifyListener();
        String ticker = texts != null ? texts.onNewMessageNotify(message) : null;
        if (ticker == null) {
            ticker = message.getFrom() + ": " + (message.getBody() instanceof TextMessageBody
                    ? ((TextMessageBody) message.getBody()).getMessage() : "[" + message.getType() + "]");
        }
        String content = texts != null ? texts.onLatestMessageNotify(message, notifyFromUsers.size(), notifyMessageCount) : null;
        if (content == null) {
            content = notifyFromUsers.size() + "个联系人发来" + notifyMessageCount + "条消息";
        }
        String title = texts != null ? texts.onSetNotificationTitle(message) : null;
        if (title == null) {
            title = appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()).toString();
        }
        int icon = texts != null ? texts.onSetSmallIcon(message) : 0;
        if (icon == 0) {
            icon = appContext.getApplicationInfo().icon;
        }
        OnNotificationClickListener click = chatOptions.getNotificationClickListener();
        Intent intent = click != null ? click.onNotificationClick(message) : null;
        if (intent == null) {
            intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        }

        Notification.Builder builder = new Notification.Builder(appContext)
                .setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        int defaults = 0;
        if (chatOptions.getNoticedBySound()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (chatOptions.getNoticedByVibrate()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, builder.build());
    }

    private void postSuccess(final EMCallBack callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    private void postError(final EMCallBack callback, final int code, final String message) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }
}
