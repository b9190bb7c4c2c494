/*
 * Answers device questions through system services: a device string built from build constants,
 * whether the active network is connected and of which kind, and launching the dialer. The three
 * network checks share one private lookup and ask the system afresh on each call, so they report
 * the state at that moment.
 */
package com.zalroro.qyxh.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

public class DeviceUtil {

    /**
     * The device part of the user agent, e.g. "Android 15; Google Pixel".
     */
    public static String getDeviceInfo(Context context) {
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static boolean hasNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean is3GConnection(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // True for any active cellular network, whatever its generation; when Wi-Fi is the active
        // network this is false even if mobile data is also on.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiConnection(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void dialPhone(String phone, Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets this start from a non-Activity context such as the application;
        // ACTION_DIAL only fills in the number and needs no call permission.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; every caller tests for that.
        return cm.getActiveNetworkInfo();
    }
}
