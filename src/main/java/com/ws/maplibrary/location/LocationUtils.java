package com.ws.maplibrary.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * The phone's position from the GPS and network providers, and distances between positions.
 */
public class LocationUtils {
    private final LocationManager locationManager;

    public LocationUtils(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest fix that either provider has, or null. */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        return best;
    }

    /** Fixes every second from each enabled provider, on the main thread. */
    @SuppressLint("MissingPermission")
    public void setLocationListener(LocationListener listener) {
        for (String provider : locationManager.getProviders(true)) {
            try {
                locationManager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
    }

    public void removeLocationListener(LocationListener listener) {
        locationManager.removeUpdates(listener);
    }

    /** Metres between two positions given as longitude, latitude. */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return result[0];
    }
}
