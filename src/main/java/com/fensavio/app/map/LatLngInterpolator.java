package com.fensavio.app.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * Computes an intermediate map position a given fraction of the way between two points. The nested
 * linear version blends latitude and longitude separately.
 */
public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class LinearLatLngInterpolator implements LatLngInterpolator {
        @Override
        public LatLng interpolate(final float fraction, final LatLng a, final LatLng b) {
            // A fraction of 0 gives a, 1 gives b, and 0.5 gives the midpoint of each coordinate.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
