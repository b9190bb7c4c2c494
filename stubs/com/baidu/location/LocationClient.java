// Stand-in for the Baidu location SDK's LocationClient. Fixes come from Android's
// LocationManager: start() and requestLocation() hand the last known fix (GPS provider, then
// network) to the registered listeners on the main thread; while started, newer fixes of those
// providers are handed on as well, at most one every scan span. stop() stops.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            // The option's coordinate type and location mode are never read in this stub: fixes
            // keep Android's own latitude and longitude, whereas the Baidu SDK converts them to
            // the requested type, such as gcj02 or bd09ll.
            long minTime = option.getScanSpan() >= 1000 ? option.getScanSpan() : 0;
            for (String provider : PROVIDERS) {
                try {
                    locationManager.requestLocationUpdates(provider, minTime, 0, updates, Looper.getMainLooper());
                } catch (RuntimeException e) {
                    // the provider is missing or the permission is not granted
                }
            }
        }
        requestLocation();
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(updates);
    }

    /** Hands the last known fix to the listeners; 0 when one is on its way, 1 when there is none. */
    public int requestLocation() {
        Location last = lastKnownLocation();
        if (last == null) {
            return 1;
        }
        final Location location = last;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
        return 0;
    }

    private Location lastKnownLocation() {
        for (String provider : PROVIDERS) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (RuntimeException e) {
                // the provider is missing or the permission is not granted
            }
        }
        return null;
    }

    private void deliver(Location location) {
        BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude(),
                option.isNeedAddress() ? addressOf(location) : null);
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    private String addressOf(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                text.append(address.getAddressLine(i));
            }
            return text.length() > 0 ? text.toString() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
