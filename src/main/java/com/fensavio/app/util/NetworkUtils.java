/*
 * Asks the application's ConnectivityManager for the active network and reports whether it is
 * connected.
 */
package com.fensavio.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fensavio.app.application.FensavioApplication;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * @return true when the device has a connected network
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) FensavioApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a device with no active network both end up as null and therefore
        // false.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // A network that is still connecting counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }
}
