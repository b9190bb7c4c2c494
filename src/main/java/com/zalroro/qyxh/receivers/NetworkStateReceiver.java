/*
 * Turns connectivity broadcasts into one of the listener's network codes, and publishes overall
 * availability in a static flag that every instance shares.
 */
package com.zalroro.qyxh.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalroro.qyxh.utils.DeviceUtil;

/**
 * 网络状态监听类
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * 判断是否有网络
     */
    public static boolean isHasNetwork = true;
    /**
     * 网络状态变化监听
     */
    private OnNetworkChangeListener onNetworkChangeListener;

    @Override
    public void onReceive(Context context, Intent data) {
        // Updated on every broadcast, so code reading isHasNetwork sees the latest result from any
        // receiver.
        isHasNetwork = DeviceUtil.hasNetwork(context);
        boolean is3G = DeviceUtil.is3GConnection(context);
        boolean isWifi = DeviceUtil.isWifiConnection(context);

        int state = 0;
        if (isHasNetwork) {
            // 3G is tested before Wi-Fi, and a connected network that is neither leaves state at
            // 0, which matches no listener constant.
            if (is3G) {
                //3G网络
                state = OnNetworkChangeListener.NETWORK_3G;
            } else if (isWifi) {
                //WIFI
                state = OnNetworkChangeListener.NETWORK_WIFI;
            }
        } else {
            state = OnNetworkChangeListener.NETWORK_NO;
        }

        // The listener must be set before a broadcast arrives, since it is called without a null
        // check.
        onNetworkChangeListener.onNetworkState(state);
    }


    public void setOnNetworkChangeListener(
            OnNetworkChangeListener onNetworkChangeListener) {
        this.onNetworkChangeListener = onNetworkChangeListener;
    }
}
