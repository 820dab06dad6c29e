/*
 * On creation it stops itself when neither location permission is granted. Otherwise it seeds the
 * two static coordinates from each enabled provider's last known fix and subscribes to those same
 * providers. Every update overwrites both coordinates, whichever provider sent it, and updates
 * stop when the service is destroyed.
 */
package com.jaldatix.storyboardKIWI;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

/**
 * Keeps the device's last known position in curr_latitude / curr_longitude (the origin of route
 * directions) while it runs. Without a location permission it keeps nothing.
 */
public class LocationService extends Service implements LocationListener {
    /**
     * Both are 0.0 until the first fix arrives.
     */
    public static double curr_latitude, curr_longitude;
    /**
     * Minimum time between updates, one minute, and minimum move, 50 metres, passed to each
     * provider as hints.
     */
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 50;
    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // One permission, fine or coarse, is enough; the check has to come before any
        // LocationManager call, which would otherwise throw a SecurityException.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return;
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers, so a provider enabled later is not
        // subscribed.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                // When several providers have a last fix, the one later in the list ends up in the
                // fields.
                onLocationChanged(last);
            }
            locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        curr_latitude = location.getLatitude();
        curr_longitude = location.getLongitude();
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

    @Override
    public void onDestroy() {
        // Null when the service stopped for lack of permission, so there is nothing to
        // unsubscribe.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
