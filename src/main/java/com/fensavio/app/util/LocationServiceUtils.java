/*
 * Answers two questions about location on this device using the application context: whether any
 * location provider is switched on, and whether the app holds location permission. The two checks
 * are independent of each other, so one can pass while the other fails.
 */
package com.fensavio.app.util;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.fensavio.app.application.FensavioApplication;

/**
 * Utility class that operates with location related APIs.
 */
public class LocationServiceUtils {
    private static final String tag = LocationServiceUtils.class.getSimpleName();

    /**
     * Checks if location providers enabled.
     *
     * @return true if Location providers enabled. Otherwise returns false.
     */
    public static boolean isLocationEnabled() {
        Context context = FensavioApplication.getInstance().getApplicationContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(
            Context.LOCATION_SERVICE);
        // Starting at false means a missing LocationManager reports location as disabled.
        boolean isEnabled = false;

        if (locationManager != null) {
            boolean isGpsProviderAvailable =
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkProviderAvailable =
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // The result for each provider is logged at debug level before the two are combined.
            Log.d(tag,
                "isGpsProviderAvailable? " + (isGpsProviderAvailable ? "YES" : "NO"));
            Log.d(tag,
                "isNetworkProviderAvailable? " + (isNetworkProviderAvailable ? "YES" : "NO"));

            // Either provider is enough, e.g. GPS off with network location on still returns true.
            isEnabled = isGpsProviderAvailable || isNetworkProviderAvailable;
        } else {
            Log.e(tag, "Location manager is null");
        }

        return isEnabled;
    }

    public static boolean hasLocationPermission() {
        // Both fine and coarse permission must be granted here, unlike LocationProvider, which
        // accepts either one.
        return ActivityCompat.checkSelfPermission(FensavioApplication.getInstance(),
            ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
               && ActivityCompat.checkSelfPermission(FensavioApplication.getInstance(),
            ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
