// Stand-in for Google Play services maps (play-services-maps): CameraUpdate, a camera move made by
// CameraUpdateFactory. GoogleMap turns it into the new CameraPosition for the map's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike the library, where a CameraUpdate is opaque to callers, this stub computes the new
 * CameraPosition itself in apply.
 */
public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int boundsPadding;

    private CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds,
                         int width, int height, int boundsPadding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.boundsPadding = boundsPadding;
    }

    static CameraUpdate toPosition(CameraPosition position) {
        return new CameraUpdate(position, null, 0, null, 0, 0, 0);
    }

    static CameraUpdate toTargetAndZoom(LatLng target, float zoom) {
        return new CameraUpdate(null, target, zoom, null, 0, 0, 0);
    }

    /** A width or height of -1 means the map's own size, less the map's padding. */
    static CameraUpdate toBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(null, null, 0, bounds, width, height, padding);
    }

    /**
     * The camera after this update, for a map of mapWidth x mapHeight pixels whose padding is
     * mapPadding (left, top, right, bottom).
     */
    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, int[] mapPadding,
                         float density) {
        if (position != null) {
            return position;
        }
        if (target != null) {
            return new CameraPosition(target, zoom, current.tilt, current.bearing);
        }
        int availableWidth;
        int availableHeight;
        if (width == -1) {
            availableWidth = mapWidth - mapPadding[0] - mapPadding[2];
            availableHeight = mapHeight - mapPadding[1] - mapPadding[3];
        } else {
            availableWidth = width;
            availableHeight = height;
        }
        // A map that has not been laid out (size 0) still gets a fitted camera here, with its room
        // clamped to one pixel; the library throws IllegalStateException in that case for the
        // map-sized variant.
        availableWidth = Math.max(1, availableWidth - 2 * boundsPadding);
        availableHeight = Math.max(1, availableHeight - 2 * boundsPadding);

        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        double lngSpan = east >= west ? east - west : east - west + 360;
        double xFraction = lngSpan / 360;
        double northY = Projection.worldY(bounds.northeast.latitude);
        double southY = Projection.worldY(bounds.southwest.latitude);
        double yFraction = southY - northY;

        double worldSize = 256 * density;
        double zoomX = xFraction > 0 ? log2(availableWidth / (worldSize * xFraction)) : GoogleMap.MAX_ZOOM;
        double zoomY = yFraction > 0 ? log2(availableHeight / (worldSize * yFraction)) : GoogleMap.MAX_ZOOM;
        float fittedZoom = (float) Math.min(zoomX, zoomY);

        LatLng center = new LatLng(Projection.latitudeAt((northY + southY) / 2),
                bounds.getCenter().longitude);
        return new CameraPosition(center, fittedZoom, 0, 0);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
