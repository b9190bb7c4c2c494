// Stand-in for the Baidu location SDK's BDLocation: one position fix (latitude, longitude and,
// when one was found, the address).
package com.baidu.location;

public class BDLocation {

    private double latitude;
    private double longitude;
    private String addrStr;

    public BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The address of the fix, null when there is none. */
    public String getAddrStr() {
        return addrStr;
    }
}
