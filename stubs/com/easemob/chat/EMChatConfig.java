// Stand-in for the Easemob chat SDK's EMChatConfig: the chat service's settings; here only the
// base address of its file storage. The chat runs in memory with no file server of its own, so
// the base is empty and file messages carry full addresses.
package com.easemob.chat;

public class EMChatConfig {

    private static final EMChatConfig instance = new EMChatConfig();

    private String storageUrl = "";

    public static EMChatConfig getInstance() {
        return instance;
    }

    public String getStorageUrl() {
        return storageUrl;
    }
}
