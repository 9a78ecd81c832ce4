/*
 * Wraps the map in a touch-delegating view so that this fragment receives pinch, double-tap,
 * scroll and fling events itself and drives the camera from them. All camera helpers except
 * addMarker go through getMapAsync, so a call made before the map exists waits until the map is
 * ready; subclasses receive the map through onMapReady2. The gesture callbacks share three flags.
 * A pinch sets dragging, which blocks scroll and fling handling until 500 ms after the pinch ends.
 * Scroll, fling, double-tap and pinch-end set cameraMoved, which callers read through
 * isCameraMoved and reset through setCameraMoved.
 */
package com.fensavio.app.presentation.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fensavio.app.R;
import com.fensavio.app.presentation.view.MapTouchEventDelegateView;
import com.fensavio.app.map.AnimatedMapFragment;

import java.util.List;

/**
 * Abstract base class for all map Fragments.
 * <p/>
 * Holds various map specific functions
 */
public abstract class AbstractMapFragment extends AnimatedMapFragment implements MapTouchEventDelegateView.MapGestureListener {

    private static final String LOG_TAG = AbstractMapFragment.class.getSimpleName();

    /**
     * One Handler shared by every instance, created when the class is initialised, so it uses the
     * looper of the thread that first loads the class; it is used only for the delayed re-enabling
     * in onScaleEnd2.
     */
    private static final Handler handler = new Handler();

    /**
     * Mirrors onTouchActive from the wrapper view; onScroll2 enables map scrolling only while this
     * is true.
     */
    private boolean userInteractionEnabled = false;
    /**
     * Set when a pinch begins and cleared 500 ms after it ends; while set, onScale2 zooms the
     * camera and scroll and fling switch map scrolling off.
     */
    private boolean dragging = false;
    /**
     * Gesture handlers only ever set this to true; setCameraMoved is the only way to clear it.
     */
    private boolean cameraMoved = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered in onCreate so that onMapReady2 runs as soon as the map is available.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                onMapReady2(googleMap);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        View view = super.onCreateView(inflater, parent, bundle);
        // The map's own view is nested inside a MapTouchEventDelegateView, which reports gestures
        // to this fragment through MapGestureListener; returning the wrapper makes it the
        // fragment's root view.
        MapTouchEventDelegateView wrapperView = new MapTouchEventDelegateView(getActivity());
        wrapperView.addView(view);
        wrapperView.setTouchListener(this);
        return wrapperView;
    }

    /**
     * Called whenever the map instance is available
     *
     * @param googleMap Map instance
     */
    protected abstract void onMapReady2(GoogleMap googleMap);

    protected void zoomToLocation(final double latitude, final double longitude) {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Jumps without animation to zoom 16, the same level the animated variants use.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
            }
        });
    }

    protected void animateToLocation(final double latitude, final double longitude) {
        // Default animation length of 250 ms.
        animateToLocationWithDuration(latitude, longitude, 250);
    }

    /**
     * Animates the camera to the given point in the certain duration. Zoom level is set at 16f
     *
     * @param latitude
     * @param longitude
     * @param duration  The duration of the animation in ms
     */
    protected void animateToLocationWithDuration(final double latitude, final double longitude, final int duration) {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                LatLng latLng = new LatLng(latitude, longitude);

                // This is called before animating; both the finish and the cancel paths below make
                // the matching setScrollGesturesEnabled(true) call.
                map.getUiSettings().setAllGesturesEnabled(false);

                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f), duration, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        Log.i(LOG_TAG, "newLatLngZoom onFinish");
                        // The follow-up animation, and with it the re-enabling of scrolling, runs
                        // only when the first animation ended at exactly zoom 16.
                        if (map.getCameraPosition().zoom == 16f) {
                            // Builds a position from the current camera values and moves
                            // to it in a second animation.
                            CameraPosition cp = new CameraPosition.Builder().target(map.getCameraPosition().target).zoom(map.getCameraPosition().zoom).build();

                            // This second animation uses the map's default duration.
                            map.animateCamera(CameraUpdateFactory.newCameraPosition(cp), new GoogleMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    Log.i(LOG_TAG, "newCameraPosition onFinish");
                                    map.getUiSettings().setScrollGesturesEnabled(true);
                                }

                                @Override
                                public void onCancel() {
                                    Log.i(LOG_TAG, "newCameraPosition onCancel");
                                    map.getUiSettings().setScrollGesturesEnabled(true);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.i(LOG_TAG, "newLatLngZoom onCancel");
                        map.getUiSettings().setScrollGesturesEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Checks if the given point is within the camera bounds. If it is not, moves the camera so that the point is within the map's boundaries.
     *
     * @param point Point to be kept in bounds
     */
    protected void keepPointInView(final LatLng point) {
        // A null point is ignored, and the map is not requested at all.
        if (point != null) {
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

                    // Without visible bounds there is nothing to compare against, so the camera is
                    // left alone.
                    if (bounds == null) {
                        return;
                    }

                    // Don't zoom to point if it's outside 50km radius
                    if (isFartherThan(50 * 1000, point, bounds)) {
                        return;
                    }

                    // Stays null unless the loop below runs at least once, so a point already in
                    // view leaves the camera untouched.
                    CameraUpdate cameraUpdate = null;

                    // Each pass widens the box by 0.00005 degrees on every side until the point is
                    // inside; a point 0.001 degrees north of the visible edge needs 20 passes. The
                    // step is a float literal widened to double, so its value differs slightly
                    // from 0.00005.
                    while (!bounds.contains(point)) {
                        bounds = new LatLngBounds.Builder().
                                include(new LatLng(bounds.northeast.latitude + 0.00005f, bounds.northeast.longitude + 0.00005f)).
                                include(new LatLng(bounds.southwest.latitude - 0.00005f, bounds.southwest.longitude - 0.00005f)).
                                build();
                        cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(R.dimen.map_zoom_to_bounds_padding));
                    }
                    if (cameraUpdate != null) {
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(R.dimen.map_zoom_to_bounds_padding)));
                    }
                }
            });
        }
    }

    /**
     * Measures the point's distance to the two visible corners with Location.distanceBetween,
     * which writes meters into results[0], reusing the array for both calls. The point counts as
     * far only if both distances exceed meters: with 50,000 m, a point 60 km from the north-east
     * corner but 40 km from the south-west corner is not far.
     */
    private static boolean isFartherThan(float meters, LatLng point, LatLngBounds bounds) {
        float[] results = new float[3];

        Location.distanceBetween(bounds.northeast.latitude, bounds.northeast.longitude, point.latitude, point.longitude, results);
        float distanceNorthEast = results[0];
        Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude, point.latitude, point.longitude, results);
        float distanceSouthWest = results[0];

        return distanceNorthEast > meters && distanceSouthWest > meters;
    }

    protected void zoomTo(final float zoom) {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Keeps the current centre and animates only the zoom level.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target, zoom));
            }
        });
    }

    /**
     * Zooms in as far as possible while the given point stays within the bounds. If the point is outside the
     * bounds, moves the camera so that it is kept in view.
     *
     * @param point
     */
    protected void includePoint(final LatLng point) {
        // A null point is ignored without requesting the map.
        if (point != null) {
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

                    if (bounds.contains(point)) {
                        // Copies the visible bounds. The loop below then shrinks them by 0.00005
                        // degrees per side on each pass and keeps the last box that still contains
                        // the point.
                        LatLngBounds newBounds = new LatLngBounds.Builder().
                                include(new LatLng(bounds.northeast.latitude, bounds.northeast.longitude)).
                                include(new LatLng(bounds.southwest.latitude, bounds.southwest.longitude)).build();

                        // Shrink the bounds for as long as they still contain the point
                        while (newBounds.contains(point)) {
                            // bounds always holds the smallest box found so far that contains the
                            // point; that box is what the camera animates to.
                            bounds = newBounds;
                            // Stop before the corners would meet or cross each other.
                            if (bounds.northeast.latitude - 0.00005f <= bounds.southwest.latitude + 0.00005f
                                    || bounds.northeast.longitude - 0.00005f <= bounds.southwest.longitude + 0.00005f) {
                                break;
                            }
                            newBounds = new LatLngBounds.Builder().
                                    include(new LatLng(bounds.northeast.latitude - 0.00005f, bounds.northeast.longitude - 0.00005f)).
                                    include(new LatLng(bounds.southwest.latitude + 0.00005f, bounds.southwest.longitude + 0.00005f)).
                                    build();
                        }

                        // The padding from the dimension resource leaves extra margin around the
                        // shrunk box.
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(R.dimen.map_zoom_to_bounds_padding)));
                    } else {
                        // A point outside the view goes to keepPointInView. That method makes its
                        // own getMapAsync call and leaves the camera unchanged if the point is
                        // more than 50 km from both corners.
                        keepPointInView(point);
                    }
                }
            });
        }
    }

    protected Marker addMarker(int markerResourceId, double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(markerResourceId);

        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(marker);

        // Calls getMap directly instead of waiting through getMapAsync, and returns the created
        // Marker to the caller.
        return getMap().addMarker(markerOptions);
    }

    protected void zoomToFit2(final double lat1, final double lng1, final double lat2, final double lng2) {
        // A second point of exactly (0, 0) is treated as absent, so only the first point is shown,
        // at zoom 16 over 250 ms.
        if (lat2 == 0 && lng2 == 0) {
            animateToLocation(lat1, lng1);
        } else {
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    Log.i(LOG_TAG, "zoomToFit(...)");
                    // Passes the display's full width and height as the map size, instead of
                    // letting the map measure itself, together with the shared padding.
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder()
                                    .include(new LatLng(lat1, lng1))
                                    .include(new LatLng(lat2, lng2))
                                    .build(),
                            getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels,
                            getResources().getDimensionPixelSize(R.dimen.map_zoom_to_bounds_padding)));
                }
            });
        }
    }

    protected void zoomToFitPoints(final List<LatLng> points) {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                // Every point goes into one box. An empty list makes LatLngBounds.Builder.build
                // throw IllegalStateException inside the callback.
                for (LatLng point : points) {
                    boundsBuilder.include(point);
                }
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), getResources().getDimensionPixelSize(R.dimen.map_zoom_to_bounds_padding)));
            }
        });
    }

    @Override
    public void onScaleBegin2() {
        // Set before the map callback so that onScale2 events arriving right away already see it.
        dragging = true;
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Map scrolling is switched off for the pinch so that the map does not pan while
                // this fragment changes the zoom.
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
            }
        });
    }

    @Override
    public void onScale2(final float scaleFactor) {
        if (dragging) {
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    map.getUiSettings().setScrollGesturesEnabled(false);

                    LatLng currentTarget = map.getCameraPosition().target;
                    Log.d(LOG_TAG, "TARGET: " + currentTarget);

                    // Converts the pinch scale factor to zoom levels with log base 2: a factor of
                    // 2 adds one level, 0.5 removes one, and 1 leaves the zoom unchanged.
                    double newZoom = map.getCameraPosition().zoom + (Math.log(scaleFactor) / Math.log(2));

                    // The result is clamped to the range 5 to 20; for example, zoom 19.5 with
                    // factor 2 gives 20.5, which becomes 20.
                    if (newZoom < 5) {
                        if (newZoom != 5) {
                            newZoom = 5;
                        } else {
                            return;
                        }
                    }

                    if (newZoom > 20) {
                        if (newZoom != 20) {
                            newZoom = 20;
                        } else {
                            return;
                        }
                    }

                    // moveCamera rather than animateCamera, so each scale event takes effect at
                    // once around the current centre.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentTarget, (float) newZoom));
                }
            });
        }
    }

    @Override
    public void onScaleEnd2() {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                // Flagged when the pinch ends, before the 500 ms delay elapses.
                cameraMoved = true;
                // After 500 ms the flag from onScaleBegin2 is cleared and scrolling is turned
                // back on.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        map.getUiSettings().setScrollGesturesEnabled(true);
                        dragging = false;
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onDoubleTap(float x, float y) {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                cameraMoved = true;
                LatLng currentTarget = map.getCameraPosition().target;
                // Zooms in one level per double tap, capped at 20 and animated over 400 ms. The
                // tap coordinates are not used, so the zoom stays on the current centre.
                float newZoom = 1.0f + map.getCameraPosition().zoom;

                if (newZoom > 20) {
                    if (newZoom != 20) {
                        newZoom = 20;
                    } else {
                        return;
                    }
                }

                map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentTarget, (float) newZoom), 400, null);
            }
        });
    }

    @Override
    public void onScroll2(float x, float y) {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // Scrolling is enabled only when no pinch is in progress and the wrapper reports
                // an active touch; otherwise it is switched off for this scroll.
                if (!dragging && userInteractionEnabled) {
                    map.getUiSettings().setScrollGesturesEnabled(true);
                    cameraMoved = true;
                } else {
                    map.getUiSettings().setScrollGesturesEnabled(false);
                }
            }
        });
    }

    @Override
    public void onFling2(float x, float y) {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {

                // Unlike onScroll2, this ignores userInteractionEnabled and depends only on
                // dragging.
                if (!dragging) {
                    map.getUiSettings().setScrollGesturesEnabled(true);
                    cameraMoved = true;
                } else {
                    map.getUiSettings().setScrollGesturesEnabled(false);
                }
            }
        });
    }

    protected void setMyLocationEnabled(final boolean enabled) {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMyLocationEnabled(enabled);
            }
        });
    }

    @Override
    public void onTouchActive(boolean active) {
        // Called by MapTouchEventDelegateView to report whether a touch is currently active.
        this.userInteractionEnabled = active;
    }

    public boolean isUserInteractionEnabled() {
        return userInteractionEnabled;
    }

    public boolean isCameraMoved() {
        return cameraMoved;
    }

    public void setCameraMoved(boolean cameraMoved) {
        this.cameraMoved = cameraMoved;
    }
}
