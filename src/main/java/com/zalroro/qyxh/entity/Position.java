/*
 * Location holder whose form value is built by toString.
 */
package com.zalroro.qyxh.entity;

public class Position {
    private String lat;//纬度
    private String lng;//经度
    private String addr;//详细地址
    private String ip;

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * The form value of a position: "lng,lat", as the other forms post it.
     */
    @Override
    public String toString() {
        // Unset fields print as null: with only lat set to 39.9, the result is "null,39.9". addr
        // and ip are not included.
        return lng + "," + lat;
    }
}
