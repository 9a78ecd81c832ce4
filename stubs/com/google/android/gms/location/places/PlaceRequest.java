// Stand-in for Google Play services (old Places API): PlaceRequest, with the members the first
// commit's creator o.java uses (a() filter, b() interval, c() priority, d() expiration time, f
// version code, e default interval).
package com.google.android.gms.location.places;

import java.util.concurrent.TimeUnit;

/**
 * Unlike the library's class, which is parcelable, this stub cannot be written to or read from a
 * Parcel.
 */
public final class PlaceRequest {

    /** Interval used when a parcel carries none. */
    static final long e = TimeUnit.HOURS.toMillis(1);

    final int f;
    private final PlaceFilter filter;
    private final long interval;
    private final int priority;
    private final long expirationTime;

    public PlaceRequest(int versionCode, PlaceFilter filter, long interval, int priority,
                        long expirationTime) {
        this.f = versionCode;
        this.filter = filter;
        this.interval = interval;
        this.priority = priority;
        this.expirationTime = expirationTime;
    }

    public PlaceFilter a() {
        return filter;
    }

    public long b() {
        return interval;
    }

    public int c() {
        return priority;
    }

    public long d() {
        return expirationTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlaceRequest)) {
            return false;
        }
        PlaceRequest other = (PlaceRequest) o;
        return f == other.f
                && (filter == null ? other.filter == null : filter.equals(other.filter))
                && interval == other.interval
                && priority == other.priority
                && expirationTime == other.expirationTime;
    }

    @Override
    public int hashCode() {
        int result = f;
        result = 31 * result + (filter != null ? filter.hashCode() : 0);
        result = 31 * result + (int) (interval ^ (interval >>> 32));
        result = 31 * result + priority;
        result = 31 * result + (int) (expirationTime ^ (expirationTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "PlaceRequest{filter=" + filter + ", interval=" + interval + ", priority="
                + priority + ", expirationTime=" + expirationTime + "}";
    }
}
