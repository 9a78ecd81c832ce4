// Stand-in for Google Play services maps (play-services-maps): UiSettings, the map's on-screen
// controls and gestures. The stand-in map draws no controls and takes no gestures; the settings
// are kept as set.
package com.google.android.gms.maps;

/**
 * The stub only stores the flags: it has no getters or setTiltGesturesEnabled, and unlike the
 * library the flags change nothing the map shows or accepts.
 */
public final class UiSettings {

    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
        zoomGesturesEnabled = enabled;
        tiltGesturesEnabled = enabled;
        rotateGesturesEnabled = enabled;
    }

    @Override
    public String toString() {
        return "UiSettings{zoomControls=" + zoomControlsEnabled
                + ", myLocationButton=" + myLocationButtonEnabled
                + ", scrollGestures=" + scrollGesturesEnabled
                + ", zoomGestures=" + zoomGesturesEnabled
                + ", tiltGestures=" + tiltGesturesEnabled
                + ", rotateGestures=" + rotateGesturesEnabled + "}";
    }
}
