// Stand-in for the Easemob chat SDK's EMNotifierEvent: one chat event and its data (for a new
// message, the EMMessage).
package com.easemob.chat;

public class EMNotifierEvent {

    private final Object data;

    EMNotifierEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
