// Stand-in for Google Play services (play-services-location): FusedLocationProviderApi. The fused
// provider is a device service; this stand-in hands on to android.location.LocationManager (which
// Robolectric lets a run feed through ShadowLocationManager).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    /**
     * The platform listener registered for each app listener, so a new request replaces the old.
     */
    private final Map<LocationListener, PlatformListener> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * The newest fix the device holds over its providers, or null if it has none.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = locationManager(client);
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Updates arrive on the main thread while the client stays connected; a fix that arrives after
     * the client was disconnected ends the registration instead of being delivered.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       LocationListener listener) {
        // No check that the client is connected, here or in getLastLocation; Play services throws
        // IllegalStateException for a client that is not connected yet.
        LocationManager locationManager = locationManager(client);
        removeLocationUpdates(client, listener);
        PlatformListener platformListener = new PlatformListener(client, locationManager, listener);
        registrations.put(listener, platformListener);
        for (String provider : providersFor(request.getPriority())) {
            if (locationManager.getAllProviders().contains(provider)) {
                // Only the fastest interval reaches the platform, as the minimum time, and the
                // request's interval goes unused; Play services aims updates at the interval and
                // caps their rate at the fastest one.
                locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f,
                        platformListener, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        PlatformListener platformListener = registrations.remove(listener);
        if (platformListener != null) {
            platformListener.locationManager.removeUpdates(platformListener);
        }
    }

    private static List<String> providersFor(int priority) {
        List<String> providers = new ArrayList<>();
        // Play services blends its own sources for a priority; here each priority picks platform
        // providers, and any other priority, such as low power, uses the network provider alone.
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                providers.add(LocationManager.GPS_PROVIDER);
                providers.add(LocationManager.NETWORK_PROVIDER);
                break;
            case LocationRequest.PRIORITY_NO_POWER:
                providers.add(LocationManager.PASSIVE_PROVIDER);
                break;
            default:
                providers.add(LocationManager.NETWORK_PROVIDER);
                break;
        }
        return providers;
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private final class PlatformListener implements android.location.LocationListener {
        private final GoogleApiClient client;
        private final LocationManager locationManager;
        private final LocationListener listener;

        PlatformListener(GoogleApiClient client, LocationManager locationManager,
                         LocationListener listener) {
            this.client = client;
            this.locationManager = locationManager;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (client.isConnected()) {
                listener.onLocationChanged(location);
            } else {
                locationManager.removeUpdates(this);
                if (registrations.get(listener) == this) {
                    registrations.remove(listener);
                }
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
}
