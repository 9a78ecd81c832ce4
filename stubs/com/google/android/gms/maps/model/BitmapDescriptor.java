// Stand-in for Google Play services maps (play-services-maps): BitmapDescriptor, the image a
// marker is drawn with. The map here draws nothing, so it only names the drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public boolean equals(Object o) {
        // Equal by resource id here; the library's descriptors keep Object identity equality.
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId;
    }

    @Override
    public int hashCode() {
        return resourceId;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{resourceId=0x" + Integer.toHexString(resourceId) + "}";
    }
}
