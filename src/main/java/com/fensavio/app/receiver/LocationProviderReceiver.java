/*
 * Turns system location provider change broadcasts into app-local broadcasts. When either the GPS
 * or the network provider is enabled it sends the available action, otherwise the unavailable
 * action. An intent with any other action is only logged.
 */
package com.fensavio.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

public class LocationProviderReceiver extends BroadcastReceiver {

    private static final String TAG = LocationProviderReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        // TextUtils.isEmpty treats a null action as empty, so a null action is logged here rather
        // than throwing.
        if (TextUtils.isEmpty(action) || !TextUtils.equals(action, "android.location.PROVIDERS_CHANGED")) {

            Log.w(TAG, "Unexpected intent action.");

        } else if (!isInitialStickyBroadcast()) {

            // Reached only when the broadcast is not the sticky replay delivered at registration,
            // so only actual provider changes are relayed.
            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // A null LocationManager counts as both providers off, which leads to the unavailable
            // broadcast.
            final boolean gpsAvailable = (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
            final boolean networkAvailable = (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

            if (!gpsAvailable && !networkAvailable) {
                Log.d(TAG, "Location Services NOT Available");
                // LocalBroadcastManager delivers these intents only to receivers registered with
                // it inside this app's process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action::location::unavailable"));
            } else {
                Log.d(TAG, "Location Services Available");
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action::location::available"));
            }
        }
    }

}
