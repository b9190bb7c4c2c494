/*
 * Listener contract that receives code 100 (no network), 101 (3G) or 102 (Wi-Fi).
 */
package com.zalroro.qyxh.receivers;

public interface OnNetworkChangeListener {

    /**
     * 无网络
     */
    int NETWORK_NO = 100;
    /**
     * 3G网络
     */
    int NETWORK_3G = 101;
    /**
     * WIFI
     */
    int NETWORK_WIFI = 102;

    /**
     * 网络状态
     */
    void onNetworkState(int networkState);
}
