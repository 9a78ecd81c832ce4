// Stand-in for Google Play services maps (play-services-maps): CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return CameraUpdate.toPosition(cameraPosition);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return CameraUpdate.toTargetAndZoom(latLng, zoom);
    }

    /** Fits the bounds into the map, less the map's padding and padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Before layout the screen's size is used; Play services throws IllegalStateException
        // while the map has no size.
        return CameraUpdate.toBounds(bounds, -1, -1, padding);
    }

    /** Fits the bounds into a width x height area, less padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return CameraUpdate.toBounds(bounds, width, height, padding);
    }
}
