/*
 * Supplies device location through one shared instance built on the Play services fused location
 * API. start creates the GoogleApiClient once and connects it; on connection, onConnected requests
 * high-accuracy updates. Each update in onLocationChanged is stored in SharedPreferences and, when
 * accurate enough, passed to the single registered listener. getLastKnownLocation reads the live
 * client when connected and otherwise falls back to the coordinates stored by the last update,
 * which stay saved after stop.
 */
package com.fensavio.app.util;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.fensavio.app.application.FensavioApplication;

public class LocationProvider implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static LocationProvider instance;

    private static final String tag = LocationProvider.class.getSimpleName();

    /**
     * The application context is taken at construction, so the instance keeps no reference to an
     * activity.
     */
    private Context context = FensavioApplication.getInstance().getApplicationContext();
    private GoogleApiClient apiClient;
    private LocationUpdateListener listener;

    public static LocationProvider getInstance() {
        if (instance == null) {
            instance = new LocationProvider();
        }

        return instance;
    }

    private LocationProvider() {
    }

    /**
     * Starts the location service.
     *
     * Note: you should run the method only when user have granted permission to request location.
     *
     * @param listener the listener to receive location updates.
     */
    public void start(LocationUpdateListener listener) {
        // Replacing the listener here means only the most recent caller of start receives updates.
        this.listener = listener;
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        }

        // Calling start again while already connected just swaps the listener without
        // reconnecting.
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    public void stop() {
        // Clearing the listener means no further update is forwarded to the previous caller.
        listener = null;
        apiClient.disconnect();
    }

    public LatLng getLastKnownLocation() {
        LatLng locationCoords = null;

        // Returns (0, 0) when connected but holding neither location permission or with no fix
        // yet, and null when not connected and no coordinates were ever stored.
        if (apiClient != null && apiClient.isConnected()) {
            if (ActivityCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION)
                 != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION)
                 != PackageManager.PERMISSION_GRANTED) {
                locationCoords = new LatLng(0, 0);
            } else {
                Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);

                if (location != null) {
                    locationCoords = new LatLng(location.getLatitude(), location.getLongitude());
                } else {
                    locationCoords = new LatLng(0, 0);
                }
            }
        } else {
            // The stored values are the strings written by onLocationChanged, parsed back here
            // with Double.parseDouble.
            SharedPreferences prefs = context.getSharedPreferences(
                "com.fensavio.app.util.LocationProviderSharedPrefs", Context.MODE_PRIVATE);
            String lat = prefs.getString("com.fensavio.app.util.LocationProviderSharedPrefs.lastLat", null);
            String lng = prefs.getString("com.fensavio.app.util.LocationProviderSharedPrefs.lastLng", null);

            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                locationCoords = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            }
        }

        return locationCoords;
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationRequest request = new LocationRequest();
        // Updates are asked for every 10 s but accepted as often as every 5 s.
        request.setInterval(10 * 1000L);
        request.setFastestInterval(5 * 1000L);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Updates are requested when either fine or coarse permission is granted; with neither,
        // the client stays connected but no updates arrive.
        if (ActivityCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) ==
             PackageManager.PERMISSION_GRANTED
             || ActivityCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION)
             == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request,
                this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(tag, "Google API Client Connection Suspended: " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(tag, "Google API Connection error: " + connectionResult.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        // commit writes the coordinates synchronously, before the listener is told.
        SharedPreferences prefs = context.getSharedPreferences(
            "com.fensavio.app.util.LocationProviderSharedPrefs", Context.MODE_PRIVATE);

        prefs.edit()
            .putString(
                "com.fensavio.app.util.LocationProviderSharedPrefs.lastLat",
                Double.toString(location.getLatitude()))
            .putString(
                "com.fensavio.app.util.LocationProviderSharedPrefs.lastLng",
                Double.toString(location.getLongitude()))
            .commit();

        // Every fix is stored, but only fixes with accuracy under 100 metres are forwarded; e.g. a
        // fix accurate to 150 m updates the saved position yet never reaches the listener.
        if (listener != null && location.getAccuracy() < 100) {
            listener.onLocationReceived(location);
        }
    }

    public interface LocationUpdateListener {
        void onLocationReceived(Location location);
    }
}
