/*
 * Forwards location fixes from the GPS and network providers to a single MyLocationListener.
 * startLocationUpdates registers this object with each of those two providers that is enabled at
 * that moment. Fixes are requested at most every MIN_TIME milliseconds and MIN_DISTANCE metres,
 * and are delivered on the main looper. destroy() unregisters the object from every provider and
 * drops the listener.
 */
package com.zaltalix.bowerchat.helper;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Location updates from the enabled providers of LocationManager (GPS and network), handed to a
 * MyLocationListener on the main thread until destroy() is called. The location permission must
 * have been granted before startLocationUpdates.
 */
public class LocationHelper implements LocationListener {

    private static final String TAG = LocationHelper.class.getSimpleName();
    /**
     * Minimum time between fixes in milliseconds; the next constant is the minimum movement in
     * metres, as requestLocationUpdates takes them.
     */
    private static final long MIN_TIME = 5000;
    private static final float MIN_DISTANCE = 10;

    private final LocationManager locationManager;
    private MyLocationListener listener;

    public interface MyLocationListener {
        void onLocationUpdate(Location location);
    }

    public LocationHelper(Activity activity) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    public void startLocationUpdates(MyLocationListener listener) {
        this.listener = listener;
        // getProviders(true) returns only enabled providers, so a provider switched on later is
        // not used until this method runs again. Providers other than GPS and network are ignored.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                AppLog.Log(TAG, "startLocationUpdates", "provider :: " + provider);
                locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
            }
        }
    }

    public void destroy() {
        locationManager.removeUpdates(this);
        listener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        AppLog.Log(TAG, "onLocationChanged", location.getLatitude() + "," + location.getLongitude());
        // listener is null after destroy(), so any fix that arrives then is only logged.
        if (listener != null) {
            listener.onLocationUpdate(location);
        }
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
}
