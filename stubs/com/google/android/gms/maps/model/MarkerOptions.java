// Stand-in for Google Play services maps (play-services-maps): MarkerOptions, what a marker is
// added to a GoogleMap with.
package com.google.android.gms.maps.model;

/**
 * Only position, icon and draggable exist; the library also offers title, snippet, anchor and
 * more.
 */
public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;
    private boolean draggable;

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
