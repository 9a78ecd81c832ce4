// Stand-in for Google Play services maps (play-services-maps): Marker, a pin placed on a
// GoogleMap. It keeps its position, icon and options; remove() takes it off the map that made it.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> map;
    private LatLng position;
    private final BitmapDescriptor icon;
    private final boolean draggable;

    /** Made by GoogleMap.addMarker, which passes the collection the map keeps its markers in. */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public void remove() {
        map.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", icon=" + icon + ", draggable=" + draggable + "}";
    }
}
