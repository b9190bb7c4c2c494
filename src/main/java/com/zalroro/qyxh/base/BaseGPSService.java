/*
 * Runs a background service that switches GPS location updates on or off from a stored flag. Each
 * start command reads isgps from the GPS preferences and registers the GPS listener only when the
 * value equals Y, with updates at most every 10 seconds or 10 metres. Listeners are created in
 * onCreate, which runs before the first start command, so onStartCommand can always use them.
 */
package com.zalroro.qyxh.base;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import com.zalroro.qyxh.service.GPSServiceListener;

public class BaseGPSService extends Service {

	//位置刷新间隔
	private static final long minTime = 10*1000;
	//位置刷新距离
	private static final float minDistance = 10;
	
	private LocationManager locationManager;
	private LocationListener gpslocationListener;
	private LocationListener netlocationListener;
	 String tag = this.toString();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		locationManager = (LocationManager)this.getSystemService(LOCATION_SERVICE);
		
		//GPS定位
		gpslocationListener = new GPSServiceListener(this.getApplicationContext(), this);
		//网络定位
		netlocationListener = new GPSServiceListener (this.getApplicationContext(), this);
		
		
		Log.v(tag, "GPSService Started.");
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(gpslocationListener);
		Intent serviceIntent = new Intent(this, BaseGPSService.class);
		startService(serviceIntent);
		
		Log.v(tag, "GPSService Ended.");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		SharedPreferences pShare = this.getSharedPreferences("GPS",MODE_PRIVATE);
		// A missing key yields null and takes the removal branch, so GPS stays off until isgps is
		// stored as Y.
		String ischecked =pShare.getString("isgps", null);
		if ((ischecked!=null)&&("Y".equals(ischecked))) {
			// Registering the same listener again replaces its earlier request instead of adding a
			// second one, so repeated start commands do not stack updates.
			locationManager.requestLocationUpdates(
			LocationManager.GPS_PROVIDER, BaseGPSService.minTime, BaseGPSService.minDistance, gpslocationListener);
		}else {
			locationManager.removeUpdates(gpslocationListener);
		}
		return super.onStartCommand(intent, 1, startId);
	}

	
}
