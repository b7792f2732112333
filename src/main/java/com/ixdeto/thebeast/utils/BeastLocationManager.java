/*
 * Reads the device position once, when an instance is constructed. Permission is checked first,
 * and the last known fixes of the GPS and network providers are compared only when fine or coarse
 * location is granted. The position is never refreshed afterwards, so a caller that wants a newer
 * fix has to build a new instance.
 */
package com.ixdeto.thebeast.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * 定位: the latest known position of the device, read from the GPS and network providers once
 * location permission is granted. Without permission or a known position both coordinates are 0.
 */
public class BeastLocationManager {

    private final boolean isAuthorized;
    private double currentLatitude = 0.0;
    private double currentLongitude = 0.0;

    public BeastLocationManager(Context context) {
        isAuthorized = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (isAuthorized) {
            readLastKnownLocation(context);
        }
    }

    @SuppressWarnings("MissingPermission")
    private void readLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location best = null;
        // GPS is tried first, but the later fix by getTime wins, so a newer network fix replaces
        // an older GPS one; on equal times the GPS fix is kept.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!manager.isProviderEnabled(provider)) {
                    continue;
                }
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // An unknown provider or a refused permission skips only that provider; the other
                // one is still tried.
                e.printStackTrace();
            }
        }
        // With no fix from either provider the coordinates stay at 0.0.
        if (best != null) {
            currentLatitude = best.getLatitude();
            currentLongitude = best.getLongitude();
        }
    }

    public double getCurrentLatitude() {
        return currentLatitude;
    }

    public double getCurrentLongitude() {
        return currentLongitude;
    }

    /**
     * Whether the app may read the location.
     */
    public boolean getIsAuthorized() {
        return isAuthorized;
    }
}
