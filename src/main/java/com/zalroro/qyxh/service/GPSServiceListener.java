/*
 * Location listener that only writes verbose log lines for fixes and provider changes; it keeps no
 * state and updates nothing.
 */
package com.zalroro.qyxh.service;

import android.app.Service;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

/**
 * BaseGPSService的位置监听，只记录收到的位置
 */
public class GPSServiceListener implements LocationListener {

	private static final String TAG = GPSServiceListener.class.getSimpleName();

	/**
	 * Both arguments are ignored, and nothing is stored.
	 */
	public GPSServiceListener(Context context, Service service) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// Logs latitude then longitude, the reverse of Position's lng,lat form.
		Log.v(TAG, "location: " + location.getLatitude() + "," + location.getLongitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// status is the raw provider status code.
		Log.v(TAG, provider + " status: " + status);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.v(TAG, provider + " enabled");
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.v(TAG, provider + " disabled");
	}
}
