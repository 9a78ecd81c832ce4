// Stand-in for Google Play services (play-services-base): ConnectionResult, the outcome of a
// Play services availability check or client connection. Only the members the app uses.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }
}
