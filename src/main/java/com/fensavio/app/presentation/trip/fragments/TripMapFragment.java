/*
 * Draws a ride on a map: pickup and drop-off pins, a moving car marker for the driver, an ETA
 * bubble over the map, and camera moves that follow the booking status. The host calls
 * updateTripDetails with each new TripDetails. It maps the API status to a TripMapState and
 * redraws only when that state changes, rebuilds the pins when the destination changes, and then
 * places the car. Until onMapReady2 has run, details are only stored, and onMapLoaded replays them
 * once tiles are loaded. Automatic camera moves are skipped once the base class reports the camera
 * as moved, and moveCameraToTrip clears that flag.
 */
package com.fensavio.app.presentation.trip.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.BookingStatusMapper;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.fragment.AbstractMapFragment;
import com.fensavio.app.presentation.view.ETABubbleView;
import com.fensavio.app.map.LatLngInterpolator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class TripMapFragment extends AbstractMapFragment implements GoogleMap.OnMapLoadedCallback {

    private static final String TAG = TripMapFragment.class.getSimpleName();

    /**
     * Offset in degrees added to the pickup latitude when centring the waiting view: 0.0005
     * degrees of latitude is about 55 m north, so the pickup pin sits a little below the camera
     * target.
     */
    private static final float APPROX_ON_HEADING_MAX_DISTANCE = 0.0005f;

    /**
     * Milliseconds; moveCameraToTrip divides it by 30, which gives 100 ms camera animations.
     */
    private static final int DRIVER_TRAVEL_INTERVAL = 3000;

    private GoogleMap googleMap;
    private Marker driverMarker;
    /**
     * Every marker created through the overridden addMarker is tracked here, so clearPins can
     * remove just those markers.
     */
    private final List<Marker> pinMarkers = new ArrayList<>();
    /**
     * Guards drawPins so the pickup and drop-off markers are added once per map clear or pin
     * clear.
     */
    private boolean pinsDrawn;
    private BitmapDescriptor carIcon;
    private ETABubbleView etaBubble;

    private TripDetails tripDetails;

    /**
     * Last state applied by setState; it is null until the first status arrives, so the first
     * status always draws.
     */
    private TripMapState state;
    private boolean mapReady;
    /**
     * Minutes shown in the ETA bubble; removeEtaBubble resets it to -1 so the next non-zero ETA
     * redraws.
     */
    private int etaMinutes;

    /**
     * The first call centres the camera and stores the details before the readiness check, so even
     * a call made before the map is ready positions the camera once. Pins are compared against the
     * previously stored details, and the field is overwritten only at the end; setState reads that
     * field, so state redraws in this call use the details stored before it.
     */
    public void updateTripDetails(final TripDetails tripDetails) {
        Log.d(TAG, "updateTripDetails");

        if (this.tripDetails == null) {
            centerOnInitialLocation(tripDetails);
            this.tripDetails = tripDetails;
        }

        // Before the map is ready only the details are stored; the map callback onMapLoaded() replays them
        // later.
        if (mapReady) {
            // State is set first, so updateEta inside drawDriverForStatus already sees
            // PASSENGER_WAITING for ENROUTE trips.
            updateMapStateForStatus(tripDetails);
            updatePickupAndDestinationPins(tripDetails, this.tripDetails);
            drawDriverForStatus(tripDetails);
        }

        this.tripDetails = tripDetails;
    }

    /**
     * A trip with the passenger on board is centred on the driver when both coordinates are known;
     * any other status centres on the pickup location.
     */
    private void centerOnInitialLocation(final TripDetails tripDetails) {
        if (BookingStatusMapper.fromApiValue(tripDetails.getStatus()) == BookingStatusMapper.BookingStatus.POB) {
            if (tripDetails.getDriverCurrentLatitude() != null && tripDetails.getDriverCurrentLongitude() != null) {
                zoomToLocation(tripDetails.getDriverCurrentLatitude(), tripDetails.getDriverCurrentLongitude());
            }
        } else {
            final Location startLocation = tripDetails.getFromLocation();
            zoomToLocation(startLocation.getLatitude(), startLocation.getLongitude());
        }
    }

    /**
     * Does nothing unless both driver coordinates are present. ENROUTE also feeds the ETA, rounded
     * up so 4.2 minutes shows as 5; a missing ETA becomes 0, which updateEta ignores.
     */
    private void drawDriverForStatus(final TripDetails tripDetails) {
        if (tripDetails.getDriverCurrentLatitude() != null && tripDetails.getDriverCurrentLongitude() != null) {
            BookingStatusMapper.BookingStatus status = BookingStatusMapper.fromApiValue(tripDetails.getStatus());
            switch (status) {
                case ENROUTE:
                    drawDriverCarEnroute(tripDetails);
                    int eta = tripDetails.getEta() != null ? (int) Math.ceil(tripDetails.getEta()) : 0;
                    updateEta(eta);
                    break;
                case POB:
                    drawDriverCarPob(tripDetails.getDriverCurrentLatitude(), tripDetails.getDriverCurrentLongitude());
                    break;
                case ARRIVED:
                    drawDriverCar(tripDetails.getDriverCurrentLatitude(), tripDetails.getDriverCurrentLongitude());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pins are rebuilt only when the new trip has a destination that is not equal to the previous
     * one; a null destination leaves the existing pins in place. On the replay from onMapLoaded
     * both arguments are the same object, so nothing changes here.
     */
    private void updatePickupAndDestinationPins(final TripDetails tripDetails,
                                                final TripDetails lastTripDetails) {
        // Update pickup/destination marker if destination changes
        final Location tripDestination = tripDetails.getToLocation();
        final Location lastTripDestination = lastTripDetails.getToLocation();
        if (tripDestination != null && !tripDestination.equals(lastTripDestination)) {
            Log.d(TAG, "tripDestination and lastTripDestination not equal. Clearing pins.");
            clearPins();
            final Location startLocation = tripDetails.getFromLocation();
            addMarker(R.drawable.pin_pickup,
                    startLocation.getLatitude(), startLocation.getLongitude());
            addMarker(R.drawable.pin_dropoff,
                    tripDestination.getLatitude(), tripDestination.getLongitude());
        }
    }

    /**
     * ACCEPTED and ENROUTE share the waiting state; statuses not listed leave the state as it is.
     */
    private void updateMapStateForStatus(TripDetails tripDetails) {
        BookingStatusMapper.BookingStatus status = BookingStatusMapper.fromApiValue(tripDetails.getStatus());
        Log.i(TAG, "updateMapTripStateIfStatusChanged(" + status.name() + ")");
        switch (status) {
            case ACCEPTED:
            case ENROUTE:
                setState(TripMapState.PASSENGER_WAITING);
                break;
            case REQUESTED:
                setState(TripMapState.JOURNEY_REQUESTED);
                break;
            case ARRIVED:
                setState(TripMapState.DRIVER_ARRIVED);
                break;
            case POB:
                setState(TripMapState.PASSENGER_ON_BOARD);
                break;
        }
    }

    /**
     * Redraws only on a real change. The requested and waiting states wipe the whole map and
     * redraw pins and camera. The arrived state keeps the car and pins and only drops the ETA
     * bubble. The on-board state hides the my-location layer and the bubble and follows the
     * driver.
     */
    private void setState(TripMapState state) {
        if (this.state != state) {
            Log.i(TAG, "setState(" + state.name() + ")");
            switch (state) {
                case JOURNEY_REQUESTED:
                    clearMap();
                    drawWaitingState(tripDetails);
                    break;
                case PASSENGER_WAITING:
                    clearMap();
                    drawWaitingState(tripDetails);
                    break;
                case DRIVER_ARRIVED:
                    removeEtaBubble();
                    drawWaitingState(tripDetails);
                    break;
                case PASSENGER_ON_BOARD:
                    setMyLocationEnabled(false);
                    removeEtaBubble();
                    drawPassengerOnBoard(tripDetails);
                    break;
            }
            this.state = state;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The car icon is built once and reused for each driver marker created after a map clear.
        carIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_car);
    }

    @Override
    protected void onMapReady2(GoogleMap map) {
        Log.i(TAG, "onMapReady()");
        mapReady = true;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        map.setIndoorEnabled(false);

        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setZoomGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);

        final int mapPaddingTop = getResources().getDimensionPixelSize(R.dimen.trip_map_padding_top);
        final int mapPaddingBottom = getResources().getDimensionPixelSize(R.dimen.trip_map_padding_bottom);
        map.setPadding(0, mapPaddingTop, 0, mapPaddingBottom);

        // Tiles may still be loading here; onMapLoaded replays the stored trip once they are.
        map.setOnMapLoadedCallback(this);

        this.googleMap = map;
    }

    /**
     * Map callback registered in {@link #onMapReady2(GoogleMap)}; redraws the current trip.
     */
    @Override
    public void onMapLoaded() {
        // Skips the replay if no trip has arrived yet; the first updateTripDetails then draws
        // directly.
        if (tripDetails != null) {
            updateTripDetails(tripDetails);
        }
    }

    /**
     * The bubble shows only while the map is in the waiting state and the ETA is non-zero; an
     * unchanged value keeps the existing bubble instead of rebuilding it.
     */
    private void updateEta(final int etaMinutes) {
        if (state == TripMapState.PASSENGER_WAITING && etaMinutes != 0) {
            if (this.etaMinutes != etaMinutes) {
                removeEtaBubble();
                showEtaBubble(etaMinutes);
                this.etaMinutes = etaMinutes;
            }
        }
    }

    /**
     * The bubble fills the fragment's root FrameLayout; when the fragment has no view, the bubble
     * is created but not attached.
     */
    private void showEtaBubble(final int etaMinutes) {
        etaBubble = new ETABubbleView(getActivity());
        etaBubble.setETA(etaMinutes);
        FrameLayout parent = (FrameLayout) getView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (parent != null) {
            parent.addView(etaBubble, params);
        }
    }

    private void removeEtaBubble() {
        if (etaBubble != null) {
            final ViewGroup parent = (ViewGroup) etaBubble.getParent();
            if (parent != null) {
                parent.removeView(etaBubble);
            }
        }
        // Cleared even when no bubble existed; the -1 minutes forces the next updateEta to draw.
        etaBubble = null;
        etaMinutes = -1;
    }

    /**
     * Places the car and then, unless the user moved the camera, acts in one of two ways. When the
     * camera already sits on the pickup it widens the view to include the driver; otherwise it
     * first animates to the pickup at zoom 16. So the first update flies to the pickup and later
     * ones bring the driver into view.
     */
    private void drawDriverCarEnroute(final TripDetails tripDetails) {
        Log.d(TAG, "drawDriverCarEnroute");

        double driverCurrentLatitude = tripDetails.getDriverCurrentLatitude();
        double driverCurrentLongitude = tripDetails.getDriverCurrentLongitude();

        Location startLocation = tripDetails.getFromLocation();
        drawDriverCar(driverCurrentLatitude, driverCurrentLongitude);
        if (!isCameraMoved()) {
            // Values read from getCameraPosition() and the pickup are compared at 3 decimal places,
            // about 110 m of latitude: 51.5004 rounds to 51.500 and 51.5006 to 51.501.
            BigDecimal preciseFromLat = new BigDecimal(googleMap.getCameraPosition().target.latitude).setScale(3, RoundingMode.HALF_UP);
            BigDecimal preciseFromLong = new BigDecimal(googleMap.getCameraPosition().target.longitude).setScale(3, RoundingMode.HALF_UP);
            BigDecimal preciseToLat = new BigDecimal(startLocation.getLatitude()).setScale(3, RoundingMode.HALF_UP);
            BigDecimal preciseToLong = new BigDecimal(startLocation.getLongitude()).setScale(3, RoundingMode.HALF_UP);

            // Both axes must match after rounding; being one rounded step off the pickup in either
            // axis takes the re-centre branch.
            if (preciseFromLat.doubleValue() == preciseToLat.doubleValue() &&
                    preciseFromLong.doubleValue() == preciseToLong.doubleValue()) {
                includePoint(new LatLng(driverCurrentLatitude, driverCurrentLongitude));
            } else {
                final LatLng pickupLatLng = new LatLng(startLocation.getLatitude(), startLocation.getLongitude());
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(pickupLatLng, 16);
                googleMap.animateCamera(cameraUpdate);
            }
        }
    }

    /**
     * Follows the driver with a 3000 ms camera animation, matching the marker animation in
     * drawDriverCar.
     */
    private void drawDriverCarPob(final double driverCurrentLatitude, final double driverCurrentLongitude) {
        Log.d(TAG, "drawDriverCarPOB");

        drawDriverCar(driverCurrentLatitude, driverCurrentLongitude);
        if (!isCameraMoved()) {
            animateToLocationWithDuration(driverCurrentLatitude, driverCurrentLongitude, 3000);
        }
    }

    private void drawDriverCar(final double lat, final double lng) {
        Log.i(TAG, "drawDriverCar(" + lat + ", " + lng + ")");
        final LatLng driverLatLng = new LatLng(lat, lng);
        // A null marker, at first draw or after clearMap, means a new marker is created; otherwise
        // the existing one slides linearly to the new position over 3000 ms.
        if (driverMarker == null) {
            driverMarker = googleMap.addMarker(new MarkerOptions()
                    .position(driverLatLng)
                    .draggable(false)
                    .icon(carIcon));
        } else {
            Log.i(TAG, "Animate driver car to " + driverLatLng.latitude + "," + driverLatLng.longitude);
            animateMarker(driverMarker, driverLatLng, new LatLngInterpolator.LinearLatLngInterpolator(), 3000L);
        }
    }

    /**
     * Adds the pins if they are missing and, unless the user moved the camera, centres on the
     * driver when both coordinates are known.
     */
    private void drawPassengerOnBoard(final TripDetails tripDetails) {
        drawPins(tripDetails.getFromLocation(), tripDetails.getToLocation());
        Double driverLatitude = tripDetails.getDriverCurrentLatitude();
        Double driverLongitude = tripDetails.getDriverCurrentLongitude();
        if (!isCameraMoved() && driverLatitude != null && driverLongitude != null) {
            animateToLocation(driverLatitude, driverLongitude);
        }
    }

    /**
     * The pickup is dereferenced without a null check, so every trip that reaches a waiting or
     * arrived state needs a from location.
     */
    private void drawWaitingState(final TripDetails tripDetails) {
        drawPins(tripDetails.getFromLocation(), tripDetails.getToLocation());
        if (!isCameraMoved()) {
            animateToLocation(tripDetails.getFromLocation().getLatitude() + APPROX_ON_HEADING_MAX_DISTANCE,
                    tripDetails.getFromLocation().getLongitude());
        }
    }

    /**
     * Destination may be null, in which case only the pickup pin is added. The flag is still set,
     * so a destination that arrives later is added through updatePickupAndDestinationPins rather
     * than here.
     */
    private void drawPins(final Location pickup, Location destination) {
        if (!pinsDrawn) {
            addMarker(R.drawable.pin_pickup, pickup.getLatitude(), pickup.getLongitude());
            if (destination != null) {
                addMarker(R.drawable.pin_dropoff, destination.getLatitude(), destination.getLongitude());
            }
            pinsDrawn = true;
        }
    }

    /**
     * Every pin passes through here, which keeps pinMarkers in step with what clearPins must
     * remove; the driver marker bypasses it by calling googleMap.addMarker directly.
     */
    @Override
    protected Marker addMarker(int imageResource, double latitude, double longitude) {
        final Marker marker = super.addMarker(imageResource, latitude, longitude);
        pinMarkers.add(marker);
        return marker;
    }

    private void clearPins() {
        for (Marker marker : pinMarkers) {
            marker.remove();
        }
        pinMarkers.clear();
        pinsDrawn = false;
    }

    /**
     * googleMap.clear removes every marker, including the car, so the driver reference is dropped
     * and the pins are marked undrawn to let the next draw recreate them.
     */
    private void clearMap() {
        Log.i(TAG, "clearMap()");
        googleMap.clear();
        driverMarker = null;
        pinsDrawn = false;
    }

    /**
     * Clears the moved-camera flag so automatic moves resume, then animates over 100 ms.
     * Requested, accepted and arrived trips go to the pickup; on-board trips go to the driver when
     * both coordinates are known. Other statuses leave the camera where it is.
     */
    public void moveCameraToTrip(final TripDetails tripDetails) {
        setCameraMoved(false);
        BookingStatusMapper.BookingStatus status = BookingStatusMapper.fromApiValue(tripDetails.getStatus());
        switch (status) {
            case REQUESTED:
            case ACCEPTED:
            case ARRIVED:
                animateToLocationWithDuration(tripDetails.getFromLocation().getLatitude(),
                        tripDetails.getFromLocation().getLongitude(), DRIVER_TRAVEL_INTERVAL / 30);
                break;
            case POB:
                if (tripDetails.getDriverCurrentLatitude() != null && tripDetails.getDriverCurrentLongitude() != null) {
                    animateToLocationWithDuration(tripDetails.getDriverCurrentLatitude(),
                            tripDetails.getDriverCurrentLongitude(), DRIVER_TRAVEL_INTERVAL / 30);
                }
                break;
        }
    }

    /**
     * Drawing phases of the map; several booking statuses can map to one phase, and only a phase
     * change triggers a redraw.
     */
    private enum TripMapState {
        JOURNEY_REQUESTED, PASSENGER_WAITING, DRIVER_ARRIVED, PASSENGER_ON_BOARD
    }
}
