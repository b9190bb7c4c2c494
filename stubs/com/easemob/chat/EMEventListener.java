// Stand-in for the Easemob chat SDK's EMEventListener: told on the main thread of each chat
// event (here: a new message arrived).
package com.easemob.chat;

public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
