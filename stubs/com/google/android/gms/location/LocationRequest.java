// Stand-in for Google Play services (play-services-location): LocationRequest, the quality of
// service asked of the fused location provider. Only the members the app and the fused stand-in use.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 60 * 60 * 1000L;
    private long fastestInterval = interval / 6;
    private boolean explicitFastestInterval = false;

    public LocationRequest() {
    }

    /**
     * Desired time between updates in ms. Until a fastest interval is set, it follows as a sixth
     * of this one.
     */
    public LocationRequest setInterval(long millis) {
        // Negative values pass here and in setFastestInterval, and setPriority takes any int; Play
        // services throws IllegalArgumentException for both.
        interval = millis;
        if (!explicitFastestInterval) {
            fastestInterval = (long) (interval / 6.0);
        }
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        explicitFastestInterval = true;
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public int getPriority() {
        return priority;
    }
}
