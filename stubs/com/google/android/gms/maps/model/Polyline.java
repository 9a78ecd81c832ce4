// Stand-in for Google Play services maps (play-services-maps): Polyline, a line drawn on a
// GoogleMap; it keeps the points, width and color it was added with.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    @Override
    public String toString() {
        return "Polyline{points=" + points + ", width=" + width + ", color=#"
                + Integer.toHexString(color) + "}";
    }
}
