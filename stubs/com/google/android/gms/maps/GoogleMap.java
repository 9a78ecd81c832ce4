// Stand-in for Google Play services maps (play-services-maps): GoogleMap. Maps is a renderer that
// is not on the host; this map draws nothing but keeps what the app puts on it (markers,
// polylines, camera, padding, UI settings, listeners) so the app's map code runs and a run can read
// what was drawn (fields markers, polylines, cameraPosition, padding). Camera moves take effect at
// once; an animation reports onFinish, and the camera listener hears of the move, on the main
// thread once its duration has passed, unless a later move cancels it first (onCancel).
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /**
     * Zoom is held to a fixed 2 to 21; in Play services the limits depend on the map type and the
     * place shown.
     */
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final int DEFAULT_ANIMATION_MS = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View view;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private final int[] padding = new int[4];
    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;
    private boolean indoorEnabled = true;

    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;

    private Runnable pendingAnimationEnd;
    private CancelableCallback pendingAnimationCallback;

    GoogleMap(View view) {
        this.view = view;
    }

    /** The map is shown in a new view after its fragment's view was made again. */
    void setView(View view) {
        this.view = view;
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final void moveCamera(CameraUpdate update) {
        cancelAnimation();
        cameraPosition = clampZoom(apply(update));
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyCameraChange();
            }
        });
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MS, callback);
    }

    public final void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        if (durationMs <= 0) {
            throw new IllegalArgumentException("durationMs must be positive");
        }
        cancelAnimation();
        cameraPosition = clampZoom(apply(update));
        pendingAnimationCallback = callback;
        pendingAnimationEnd = new Runnable() {
            @Override
            public void run() {
                pendingAnimationEnd = null;
                pendingAnimationCallback = null;
                notifyCameraChange();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        handler.postDelayed(pendingAnimationEnd, durationMs);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Projection getProjection() {
        return new Projection(cameraPosition, mapWidth(), mapHeight(), padding, density());
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        // No permission check, unlike Play services, which throws SecurityException when the app
        // holds no location permission.
        myLocationEnabled = enabled;
    }

    /**
     * The device's newest known fix while the my-location layer is on, otherwise null.
     */
    public final Location getMyLocation() {
        // With the layer off this gives null; Play services throws IllegalStateException there.
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager locationManager =
                (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public final boolean setIndoorEnabled(boolean enabled) {
        // Always true here; Play services returns false when indoor maps cannot be turned on for
        // this map.
        indoorEnabled = enabled;
        return true;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and polyline. */
    public final void clear() {
        markers.clear();
        polylines.clear();
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * The callback is called once, when the map has next finished rendering; the stand-in renders
     * nothing, so that is on the main thread straight after.
     */
    public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onMapLoadedCallback == callback) {
                        onMapLoadedCallback = null;
                        callback.onMapLoaded();
                    }
                }
            });
        }
    }

    private void cancelAnimation() {
        if (pendingAnimationEnd != null) {
            handler.removeCallbacks(pendingAnimationEnd);
            CancelableCallback callback = pendingAnimationCallback;
            pendingAnimationEnd = null;
            pendingAnimationCallback = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCameraChange();
                }
            });
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    private void notifyCameraChange() {
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    private CameraPosition apply(CameraUpdate update) {
        return update.apply(cameraPosition, mapWidth(), mapHeight(), padding, density());
    }

    private static CameraPosition clampZoom(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        if (zoom == position.zoom) {
            return position;
        }
        return new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }

    /** The view's size once laid out; before that, the screen's. */
    private int mapWidth() {
        return view.getWidth() > 0 ? view.getWidth() : displayMetrics().widthPixels;
    }

    private int mapHeight() {
        return view.getHeight() > 0 ? view.getHeight() : displayMetrics().heightPixels;
    }

    private float density() {
        return displayMetrics().density;
    }

    private DisplayMetrics displayMetrics() {
        return view.getResources().getDisplayMetrics();
    }
}
