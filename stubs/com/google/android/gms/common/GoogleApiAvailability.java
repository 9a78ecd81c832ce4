// Stand-in for Google Play services (play-services-base): GoogleApiAvailability. The Play services
// app is not on the host; this stand-in always reports it available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * A dialog telling the user about the error; the request code is kept for the activity result.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // Ignores requestCode and offers only an OK button; the real dialog can launch a fix that
        // reports back under that code.
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services is not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
