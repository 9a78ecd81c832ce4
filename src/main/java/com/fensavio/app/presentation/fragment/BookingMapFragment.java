/*
 * Drives the booking map through a small state machine. The host calls public entry points that
 * turn pickup and dropoff locations into setState calls, and setState chooses what to draw from
 * the old and new states together. Drawing journey pins also asks the DirectionsFetcher for a
 * route; the polyline comes back through onPolylineReceived, which stores the decoded points in
 * routePoints for later framing by drawFaresRoute. Camera moves are reported to the PickupListener
 * as a new pickup only in SEARCH_PICKUP, and the camera listener is detached around programmatic
 * moves. The map field stays null until onMapReady2, so methods that call it directly need the map
 * ready first.
 */
package com.fensavio.app.presentation.fragment;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fensavio.app.R;
import com.fensavio.app.network.callback.DirectionsFetcher;
import com.fensavio.app.util.LocationProvider;
import com.fensavio.app.util.PolylineDecoder;
import com.fensavio.app.application.FensavioApplication;
import com.fensavio.app.model.data.domain.AdditionalCarDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class BookingMapFragment extends AbstractMapFragment implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMapLoadedCallback, LocationProvider.LocationUpdateListener, DirectionsFetcher.DirectionsListener {

    /**
     * Receives the camera target as the new pickup; onCameraChange calls it only while in
     * SEARCH_PICKUP.
     */
    public interface PickupListener {
        void onCameraTargetChanged( final double newPickupLat, final double newPickupLng );
    }

    private enum BookingState {
        LOCATING_USER,
        SEARCH_PICKUP,
        SEARCH_FARES,
        PREPARE_BOOKING,
        JOURNEY_REQUESTED,
    }

    /**
     * Static, so every instance shares it; onPause empties it of all pending posts, including the
     * ten-second fallback and any nearest-car framing not yet run.
     */
    private static final Handler mainHandler = new Handler( Looper.getMainLooper() );

    private static final String TAG = BookingMapFragment.class.getSimpleName();
    private BookingMapFragment.PickupListener pickupListener;
    private DirectionsFetcher routePresenter;
    private BookingMapFragment.BookingState state;
    private GoogleMap map;
    private BitmapDescriptor carIcon;
    /**
     * Holds the car markers added by showCars so that clearCarMarkers can remove them without
     * clearing pins or the route.
     */
    private List<Marker> carMarkers = new ArrayList<>();
    /**
     * Limits the camera adjustment in showCars to the first non-empty result, until resetCarsShown
     * clears it.
     */
    private boolean carsShown;
    private Location userLocation;
    /**
     * Decoded route points; fetchRoute resets them to empty, onPolylineReceived fills them, and
     * drawFaresRoute reads them.
     */
    private List<LatLng> routePoints = new ArrayList<>();

    public void setPickupListener( final BookingMapFragment.PickupListener pickupListener ) {
        this.pickupListener = pickupListener;
    }

    /**
     * Passes 0, 0 as the dropoff; showJourneyPins and drawFaresRoute treat zero coordinates as
     * having no dropoff.
     */
    private void setState( final BookingMapFragment.BookingState newState,
                           final double latitude,
                           final double longitude ) {
        setState( newState, latitude, longitude, 0, 0 );
    }

    private void setState( final BookingMapFragment.BookingState newState,
                           final double pickupLatitude,
                           final double pickupLongitude,
                           final double dropoffLatitude,
                           final double dropoffLongitude ) {
        // A repeat of the current state is ignored, except for SEARCH_FARES. Two successive
        // onFaresRequested calls therefore both redraw the pins and fetch the route again.
        if ( state != newState || newState == BookingMapFragment.BookingState.SEARCH_FARES ) {
            Log.i( TAG, "setState(" + newState.name() + ")" );

            switch ( newState ) {
                case SEARCH_PICKUP:
                    showPickupSearch( pickupLatitude, pickupLongitude );
                    break;

                case SEARCH_FARES:
                    // Coming back from PREPARE_BOOKING, the existing pins and route stay on the
                    // map and nothing is redrawn.
                    if ( state != BookingMapFragment.BookingState.PREPARE_BOOKING ) {
                        showJourneyPins( pickupLatitude,
                                pickupLongitude,
                                dropoffLatitude,
                                dropoffLongitude );
                    }
                    break;

                case PREPARE_BOOKING:
                    clearCarMarkers();

                    // From SEARCH_FARES the pins and route are already drawn, so only the camera
                    // is reframed. From any other state the pins are drawn fresh.
                    if ( state != BookingMapFragment.BookingState.SEARCH_FARES ) {
                        showJourneyPins( pickupLatitude,
                                pickupLongitude,
                                dropoffLatitude,
                                dropoffLongitude );
                    } else {
                        drawFaresRoute( pickupLatitude,
                                pickupLongitude,
                                dropoffLatitude,
                                dropoffLongitude );
                    }
                    break;

                case JOURNEY_REQUESTED:
                    clearCarMarkers();
                    showJourneyPins( pickupLatitude,
                            pickupLongitude,
                            dropoffLatitude,
                            dropoffLongitude );
                    break;
            }

            // The state is assigned only after drawing, so each branch above compares against the
            // previous state.
            state = newState;
        }
    }

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Runs before the BitmapDescriptorFactory call below, which needs the Maps library
        // initialised.
        MapsInitializer.initialize( FensavioApplication.getInstance() );

        routePresenter = new DirectionsFetcher( this );
        carIcon = BitmapDescriptorFactory.fromResource( R.drawable.ic_pin_car );
        state = BookingMapFragment.BookingState.LOCATING_USER;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending default-pickup runnable, so a paused fragment never changes state from
        // the fallback.
        mainHandler.removeCallbacksAndMessages( null );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescheduled on each resume, as onPause drops it.
        scheduleDefaultPickup();
    }

    /**
     * Acts only if no location has arrived after 10000 ms; it then moves to SEARCH_PICKUP at
     * coordinates parsed from string resources.
     */
    private void scheduleDefaultPickup() {
        mainHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                if ( state == BookingMapFragment.BookingState.LOCATING_USER ) {
                    setState( BookingMapFragment.BookingState.SEARCH_PICKUP,
                            Double.parseDouble( getString( R.string.default_latitude ) ),
                            Double.parseDouble( getString( R.string.default_longitude ) ) );
                }
            }
        }, 10000 );
    }

    @Override
    protected void onMapReady2( final GoogleMap googleMap ) {
        Log.i( TAG, "onMapReady()" );

        // userLocation comes from setUserLocation; if that has not been called yet, the camera
        // starts wherever the map puts it.
        if ( userLocation != null ) {
            //Initial and default location for the map
            googleMap.moveCamera( CameraUpdateFactory.newLatLngZoom(
                    new LatLng( userLocation.getLatitude(), userLocation.getLongitude() ), 16 ) );
        }

        // Both fine and coarse permissions must be granted before setMyLocationEnabled(true) is called.
        if ( ActivityCompat.checkSelfPermission( getActivity(), Manifest.permission.ACCESS_FINE_LOCATION ) == PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission( getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION ) == PERMISSION_GRANTED ) {
            googleMap.setMyLocationEnabled( true );
        }

        // The camera listener is attached from the start; detachMapListener and attachMapListener
        // toggle it later.
        googleMap.setOnCameraChangeListener( this );

        googleMap.setIndoorEnabled( false );
        googleMap.getUiSettings().setMyLocationButtonEnabled( false );
        googleMap.getUiSettings().setZoomControlsEnabled( false );
        // With zoom gestures and controls off, zoom changes only through the camera calls in this
        // class.
        googleMap.getUiSettings().setZoomGesturesEnabled( false );
        googleMap.getUiSettings().setRotateGesturesEnabled( false );

        googleMap.setPadding( 0,
                getResources().getDimensionPixelSize( R.dimen.booking_map_padding_top ),
                0,
                getResources().getDimensionPixelSize( R.dimen.booking_map_padding_bottom ) );

        // map is assigned last. updateFromCurrentLocation, prepareBooking, showCars and
        // onPolylineReceived call it without a null check.
        googleMap.setOnMapLoadedCallback( (GoogleMap.OnMapLoadedCallback) this );
        map = googleMap;
    }

    @Override
    public void onMapLoaded() {
        // Consume marker clicks so tapping a marker does nothing
        map.setOnMarkerClickListener( new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick( Marker m ) {
                return true;
            }
        } );
    }

    public void setUserLocation( final Location location ) {
        userLocation = location;
    }

    public void updateFromCurrentLocation() {
        // getMyLocation returns null when the my-location layer is off or has no fix; nothing
        // happens then.
        final Location location = map.getMyLocation();
        if ( location != null ) {
            switch ( state ) {
                case SEARCH_PICKUP:
                    // Re-attaching makes the following camera animation report its target as the
                    // pickup.
                    attachMapListener();
                    animateToLocation( location.getLatitude(), location.getLongitude() );
                    break;

                case LOCATING_USER:
                    attachMapListener();
                    setState( BookingMapFragment.BookingState.SEARCH_PICKUP,
                            location.getLatitude(),
                            location.getLongitude() );
                    break;
            }
        }
    }

    /**
     * Only frames the camera on both points; it changes neither the state nor the markers.
     */
    public void showRoute( final com.fensavio.app.model.data.domain.booking.Location pickup,
                           final com.fensavio.app.model.data.domain.booking.Location dropoff ) {
        zoomToFit2( pickup.getLatitude(),
                pickup.getLongitude(),
                dropoff.getLatitude(),
                dropoff.getLongitude() );
    }

    //================================================
    // LocationProvider.LocationUpdateListener methods
    //================================================
    @Override
    public void onLocationReceived( final Location location ) {
        // Only the first fix matters; once out of LOCATING_USER, later fixes are ignored here.
        if ( state == BookingMapFragment.BookingState.LOCATING_USER ) {
            setState( BookingMapFragment.BookingState.SEARCH_PICKUP,
                    location.getLatitude(),
                    location.getLongitude() );
        }
    }

    //=============================================
    // GoogleMap event listeners
    //=============================================
    @Override
    public void onCameraChange( final CameraPosition cameraPosition ) {
        // Reports only when the inherited isUserInteractionEnabled() is false and the state is
        // SEARCH_PICKUP; the camera target then becomes the new pickup.
        if ( !isUserInteractionEnabled() ) {
            Log.d( TAG, "USER IS NOT TOUCHING MAP" );
            if ( state == BookingMapFragment.BookingState.SEARCH_PICKUP ) {
                final LatLng center = cameraPosition.target;
                if ( pickupListener != null ) pickupListener.onCameraTargetChanged( center.latitude,
                        center.longitude );
            }
        }
    }

    private void fetchRoute( final double pickupLatitude,
                             final double pickupLongitude,
                             final double dropoffLatitude,
                             final double dropoffLongitude ) {

        // A fresh empty list means that a drawFaresRoute call before the polyline arrives frames
        // only the two endpoints.
        routePoints = new ArrayList<>();
        final String origin = PolylineDecoder.formatLatLng( pickupLatitude, pickupLongitude );
        final String destination = PolylineDecoder.formatLatLng( dropoffLatitude, dropoffLongitude );
        // The result comes back through onPolylineReceived, because this fragment was passed to
        // DirectionsFetcher as the listener.
        routePresenter.requestDirections( origin, destination );
    }

    public void showPickup( final com.fensavio.app.model.data.domain.booking.Location pickup ) {
        clearMap2();

        // Already in SEARCH_PICKUP, setState would ignore the request, so restoreBooking moves the
        // camera instead.
        if ( state == BookingMapFragment.BookingState.SEARCH_PICKUP ) {
            restoreBooking( pickup, null );
        } else {
            // Detached so the move to the given pickup is not reported back as a new pickup.
            detachMapListener();
            setState( BookingMapFragment.BookingState.SEARCH_PICKUP, pickup.getLatitude(), pickup.getLongitude() );
        }
    }

    private void showPickupSearch( final double latitude, final double longitude ) {
        clearMap2();
        animateToLocation( latitude, longitude );
    }

    public void prepareBooking( final com.fensavio.app.model.data.domain.booking.Location pickup,
                                final com.fensavio.app.model.data.domain.booking.Location dropoff ) {
        Log.i( TAG, "prepareBooking" );
        // With no dropoff a separate top padding is used, and the three-argument setState marks
        // the dropoff as 0, 0.
        if ( dropoff == null ) {
            map.setPadding( 0,
                    getResources().getDimensionPixelSize(
                            R.dimen.prepare_booking_no_destination_map_padding_top ),
                    0,
                    getResources().getDimensionPixelSize(
                            R.dimen.prepare_booking_padding_bottom ) );

            setState( BookingMapFragment.BookingState.PREPARE_BOOKING,
                    pickup.getLatitude(),
                    pickup.getLongitude() );
        } else {
            map.setPadding( 0,
                    getResources().getDimensionPixelSize(
                            R.dimen.prepare_booking_with_destination_map_padding_top ),
                    0,
                    getResources().getDimensionPixelSize(
                            R.dimen.prepare_booking_padding_bottom ) );

            setState( BookingMapFragment.BookingState.PREPARE_BOOKING,
                    pickup.getLatitude(), pickup.getLongitude(),
                    dropoff.getLatitude(), dropoff.getLongitude() );
        }
    }

    private void drawFaresRoute( final double pickupLatitude,
                                 final double pickupLongitude,
                                 final double dropoffLatitude,
                                 final double dropoffLongitude ) {

        // Both dropoff coordinates must be non-zero to frame a route; with a dropoff of (0, 0) or
        // (0, 12.5) the camera only animates to the pickup.
        if ( dropoffLatitude != 0 && dropoffLongitude != 0 ) {
            final List<LatLng> list = new ArrayList<>();
            // The endpoints are added to any route points so the framing covers both pins even
            // before a polyline has arrived.
            list.addAll( routePoints );
            list.add( new LatLng( pickupLatitude, pickupLongitude ) );
            list.add( new LatLng( dropoffLatitude, dropoffLongitude ) );
            zoomToFitPoints( list );
        } else {
            animateToLocation( pickupLatitude, pickupLongitude );
        }
    }

    /*
     * Shows the pins on map for the given pickup and destination
     */
    private void showJourneyPins( final double pickupLatitude,
                                  final double pickupLongitude,
                                  final double dropoffLatitude,
                                  final double dropoffLongitude ) {
        // Clearing removes all markers and polylines, including car markers and any earlier route.
        clearMap2();

        fetchRoute( pickupLatitude, pickupLongitude, dropoffLatitude, dropoffLongitude );
        addMarker( R.drawable.pin_pickup, pickupLatitude, pickupLongitude );

        // The dropoff pin is skipped only when both coordinates are zero, which is what the
        // three-argument setState passes.
        if ( dropoffLatitude != 0 || dropoffLongitude != 0 ) {
            addMarker( R.drawable.pin_dropoff, dropoffLatitude, dropoffLongitude );
        }

        zoomToFit2( pickupLatitude, pickupLongitude, dropoffLatitude, dropoffLongitude );
    }

    /**
     * A null destination means the pickup search; otherwise it is a fare search with both points.
     */
    public void showBookingState( final com.fensavio.app.model.data.domain.booking.Location pickup,
                                  final com.fensavio.app.model.data.domain.booking.Location destination ) {
        if ( destination == null ) {
            setState( BookingMapFragment.BookingState.SEARCH_PICKUP, pickup.getLatitude(), pickup.getLongitude() );
        } else {
            setState( BookingMapFragment.BookingState.SEARCH_FARES,
                    pickup.getLatitude(), pickup.getLongitude(),
                    destination.getLatitude(), destination.getLongitude() );
        }
    }

    /*
     * Renders car markers around the user
     */
    public void showCars( final ArrayList<AdditionalCarDetails> cars, final boolean emptyResponse ) {
        // cars is read only when emptyResponse is false, because of short-circuit evaluation.
        // Clearing happens in every state.
        if ( emptyResponse || cars.isEmpty() ) {
            clearCarMarkers();
            return;
        }

        // New markers are drawn only in the two search states; any other state keeps the markers
        // that are already there.
        if ( state != BookingMapFragment.BookingState.SEARCH_PICKUP
                && state != BookingMapFragment.BookingState.SEARCH_FARES ) return;

        // The camera target is taken as the pickup reference for the distance ordering in
        // centerOnNearestCar.
        final LatLng pickupLatLng = map.getCameraPosition().target;
        clearCarMarkers();
        final List<LatLng> carPositions = new ArrayList<>();

        for ( AdditionalCarDetails carDetails : cars ) {
            final LatLng point = new LatLng( carDetails.getLatitude(), carDetails.getLongitude() );
            carPositions.add( point );
            final Marker marker = map.addMarker(
                    new MarkerOptions().position( point ).draggable( false ).icon( carIcon ) );
            carMarkers.add( marker );
        }

        // The camera moves once per result series; later updates only replace markers until
        // resetCarsShown is called.
        if ( !carsShown ) {
            carsShown = true;
            if ( carPositions.isEmpty() ) {
                zoomTo( 16 );
            } else {
                centerOnNearestCar( pickupLatLng, carPositions );
            }
        }
    }

    private void centerOnNearestCar( final LatLng pickup, final List<LatLng> positions ) {
        // The sort runs on a new single-thread executor, and positions is a local list not shared
        // with showCars. The map call is posted back to the main thread.
        Executors.newSingleThreadExecutor().execute( new Runnable() {
            @Override
            public void run() {
                Collections.sort( positions, new Comparator() {
                    @Override
                    public int compare( Object o1, Object o2 ) {
                        return compareDistances( (LatLng) o1, (LatLng) o2 );
                    }

                    public int compareDistances( final LatLng pos1, final LatLng pos2 ) {
                        // distanceBetween writes the distance in metres to element 0; the array is
                        // reused for both calls.
                        final float[] distance = new float[ 3 ];
                        Location.distanceBetween( pickup.latitude,
                                pickup.longitude,
                                pos1.latitude,
                                pos1.longitude,
                                distance );
                        final float d1 = distance[ 0 ];

                        Location.distanceBetween( pickup.latitude,
                                pickup.longitude,
                                pos2.latitude,
                                pos2.longitude,
                                distance );
                        final float d2 = distance[ 0 ];

                        // The cast truncates the difference in metres: for d1 = 120.7 and d2 =
                        // 120.2 it gives 0, so the two cars count as equally far.
                        return (int) ( d1 - d2 );
                    }
                } );

                if ( !positions.isEmpty() ) {
                    // Bring the fifth nearest car into view, or the farthest one if there are fewer
                    final int positionIndex = positions.size() < 5 ? positions.size() - 1 : 4;
                    final LatLng nearestTo = positions.get( positionIndex );

                    // Posted through mainHandler, so a pause before it runs cancels it in onPause.
                    mainHandler.post( new Runnable() {
                        @Override
                        public void run() {
                            // Detached so bringing the car into view is not reported as a new
                            // pickup. onTouchActive re-attaches the listener.
                            detachMapListener();
                            includePoint( nearestTo );
                        }
                    } );
                }
            }
        } );
    }

    /**
     * Lets the next non-empty showCars call adjust the camera again.
     */
    public void resetCarsShown() {
        this.carsShown = false;
    }

    public void clearCarMarkers() {
        if ( !carMarkers.isEmpty() ) {
            for ( Marker marker : carMarkers ) {
                marker.remove();
            }
            // A new list replaces the old one once each marker has been removed from the map.
            carMarkers = new ArrayList<>();
        }
    }

    public void showBookingDetails( final com.fensavio.app.model.data.domain.booking.Location pickup,
                                    final com.fensavio.app.model.data.domain.booking.Location dropoff ) {
        // Restores the default padding that prepareBooking may have changed.
        map.setPadding( 0,
                getResources().getDimensionPixelSize( R.dimen.booking_map_padding_top ),
                0,
                getResources().getDimensionPixelSize( R.dimen.booking_map_padding_bottom ) );
        if ( dropoff == null ) {
            setState( BookingMapFragment.BookingState.SEARCH_PICKUP,
                    pickup.getLatitude(),
                    pickup.getLongitude() );
        } else {
            // Runs before setState and so frames with any routePoints from an earlier fetch. If
            // the state is not PREPARE_BOOKING, setState then redraws the pins and refetches the
            // route.
            drawFaresRoute( pickup.getLatitude(),
                    pickup.getLongitude(),
                    dropoff.getLatitude(),
                    dropoff.getLongitude() );

            setState( BookingMapFragment.BookingState.SEARCH_FARES,
                    pickup.getLatitude(), pickup.getLongitude(),
                    dropoff.getLatitude(), dropoff.getLongitude() );
        }
    }

    public void onFaresRequested( final com.fensavio.app.model.data.domain.booking.Location pickup,
                                  final com.fensavio.app.model.data.domain.booking.Location dropoff ) {
        setState( BookingMapFragment.BookingState.SEARCH_FARES,
                pickup.getLatitude(), pickup.getLongitude(),
                dropoff.getLatitude(), dropoff.getLongitude() );
    }

    private void clearMap2() {
        Log.i( TAG, "clearMap()" );
        // The null check lets showPickup and setState run before the map is ready.
        if ( map != null ) {
            map.clear();
        }
    }

    @Override
    public void onTouchActive( final boolean active ) {
        super.onTouchActive( active );
        // Only activation re-attaches the listener; deactivation leaves it as it is.
        if ( !active ) return;

        attachMapListener();
    }

    private void detachMapListener() {
        if ( map != null ) map.setOnCameraChangeListener( (GoogleMap.OnCameraChangeListener) null );
    }

    private void attachMapListener() {
        if ( map != null ) {
            map.setOnCameraChangeListener( this );
        }
    }

    public void restoreBooking( final com.fensavio.app.model.data.domain.booking.Location pickup,
                                final com.fensavio.app.model.data.domain.booking.Location destination ) {
        // PREPARE_BOOKING and JOURNEY_REQUESTED have no case and leave the map unchanged, as does
        // SEARCH_FARES with a null destination.
        switch ( state ) {
            case SEARCH_PICKUP:
                detachMapListener();
                animateToLocation( pickup.getLatitude(), pickup.getLongitude() );
                break;

            case SEARCH_FARES:
                if ( destination != null ) {
                    showJourneyPins( pickup.getLatitude(),
                            pickup.getLongitude(),
                            destination.getLatitude(),
                            destination.getLongitude() );
                }
                break;

            case LOCATING_USER:
                setState( BookingMapFragment.BookingState.SEARCH_PICKUP,
                        pickup.getLatitude(),
                        pickup.getLongitude() );
                break;
        }
    }

    public void focusPickup( final com.fensavio.app.model.data.domain.booking.Location pickup ) {
        // If the state is already SEARCH_PICKUP, setState does nothing; the listener is still
        // detached, and the camera stays put.
        detachMapListener();
        setState( BookingMapFragment.BookingState.SEARCH_PICKUP, pickup.getLatitude(), pickup.getLongitude() );
    }

    //===========================
    // DirectionsFetcher methods
    //===========================
    @Override
    public void onPolylineReceived( final String polyline ) {
        // Late directions are ignored once the state has moved on or the fragment is no longer
        // added. The decoded points are kept for drawFaresRoute.
        if ( ( state == BookingMapFragment.BookingState.SEARCH_FARES ||
                state == BookingMapFragment.BookingState.PREPARE_BOOKING ) && isAdded() ) {
            // Each polyline received in these states is added on top of the map, framed, and drawn
            // 18 pixels wide.
            final List<LatLng> list = PolylineDecoder.decodePolyline( polyline );
            routePoints = list;
            zoomToFitPoints( list );
            final PolylineOptions options = new PolylineOptions().addAll( list )
                    .width( 18f )
                    .color( ContextCompat.getColor( getContext(), R.color.polyline ) );

            map.addPolyline( options );
        }
    }
}
