// Stand-in for the Easemob chat SDK's EMChat: the chat client's entry point (init with the
// application context, and whether a user is logged in).
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        EMChatManager.getInstance().init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
