// Stand-in for Google Play services maps (play-services-maps): Projection, between the camera and
// the earth. The stand-in map is a flat Web Mercator map (256 dp for the world at zoom 0, no tilt
// or bearing); getVisibleRegion gives what the camera shows inside the padding of a map of the given
// size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final int[] padding;
    private final float density;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.padding = padding.clone();
        this.density = density;
    }

    public VisibleRegion getVisibleRegion() {
        double worldPixels = 256 * density * Math.pow(2, camera.zoom);
        // Like the library's, the region takes the padding into account: it is the map area left
        // inside the padding (none where the padding fills the map), with the camera target in its
        // middle.
        double halfWidth = Math.max(0, width - padding[0] - padding[2]) / 2.0 / worldPixels;
        double halfHeight = Math.max(0, height - padding[1] - padding[3]) / 2.0 / worldPixels;
        double targetX = worldX(camera.target.longitude);
        double targetY = worldY(camera.target.latitude);

        double left = targetX - halfWidth;
        double right = targetX + halfWidth;
        double top = Math.max(0, targetY - halfHeight);
        double bottom = Math.min(1, targetY + halfHeight);

        double north = latitudeAt(top);
        double south = latitudeAt(bottom);
        double west;
        double east;
        if (right - left >= 1) {
            west = -180;
            east = 180;
        } else {
            west = longitudeAt(left);
            east = longitudeAt(right);
        }
        LatLng nearLeft = new LatLng(south, west);
        LatLng nearRight = new LatLng(south, east);
        LatLng farLeft = new LatLng(north, west);
        LatLng farRight = new LatLng(north, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight));
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a Mercator fraction of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeAt(double worldY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - worldY) * 2 * Math.PI)) - Math.PI / 2);
    }

    static double longitudeAt(double worldX) {
        return worldX * 360 - 180;
    }
}
