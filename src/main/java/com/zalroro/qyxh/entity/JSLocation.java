/*
 * Location value with latitude, longitude, address and device IP, where ip is never null after
 * construction.
 */
package com.zalroro.qyxh.entity;

import android.app.Activity;

import com.zalroro.qyxh.utils.AndroidUtil;

public class JSLocation {
    public String lat;//纬度
    public String lng;//经度
    public String addr;//详细地址
    public String ip = "";

    public JSLocation(Activity context) {
        this.ip = AndroidUtil.getIpAddress_String(context);
        ip = ip == null ? "" : ip;
    }

    public JSLocation(Activity context, String lat, String lng, String addr) {
        // Delegates first so the IP lookup and its null-to-empty guard run before the coordinates
        // are set.
        this(context);
        this.lat = lat;
        this.lng = lng;
        this.addr = addr;
    }
}
