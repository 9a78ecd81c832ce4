/*
 * Drives the booking screen under Robolectric through the BookingScreen helpers and checks its map
 * side. It checks where the camera settles with and without a device fix, how the pickup text
 * follows the pin, and which car markers, pins and route lines end up on the map. Each test signs
 * in, opens the screen at a position and then waits on the app's asynchronous work through
 * AppRule's clock. hasPin and km pick markers out by icon and measure distances in kilometres.
 */
package com.fensavio.app.presentation.booking;

import static com.fensavio.app.presentation.booking.BookingScreen.LAT;
import static com.fensavio.app.presentation.booking.BookingScreen.LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.fensavio.app.R;
import com.fensavio.app.testing.AppRule;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Job: the booking map locates the user, the pin picks the pickup, cars and the route are drawn. */
@RunWith(RobolectricTestRunner.class)
public class BookingMapTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void locatesTheUserAndNamesThePickupUnderThePin() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, LAT, LNG);

        app.waitUntil(() -> "Westminster Abbey".equals(BookingScreen.pickupText(booking)));
        LatLng target = BookingScreen.map(booking).getCameraPosition().target;
        // A tolerance of 1e-6 degrees is about a tenth of a metre, so the camera has to sit on the
        // handed-over position itself.
        assertEquals(LAT, target.latitude, 1e-6);
        assertEquals(LNG, target.longitude, 1e-6);
    }

    @Test
    public void withoutAFixTheMapTakesTheDefaultPositionAfterTenSeconds() {
        app.signIn("ann@example.com");
        BookingScreen.locationWithoutFix(app);
        // launch hands the position over, but unlike open it never feeds a fix to the device.
        BookingActivity booking = BookingScreen.launch(app, 51.5074, -0.1278);

        // At 9 s the pickup is still blank, so the fallback must fire between 9 s and 10.5 s. The
        // pickup then shows the launch position as latitude and longitude to five decimals.
        app.idleFor(9000);
        assertEquals("", BookingScreen.pickupText(booking));
        app.idleFor(1500);
        app.waitUntil(() -> "51.50740, -0.12780".equals(BookingScreen.pickupText(booking)));
        LatLng target = BookingScreen.map(booking).getCameraPosition().target;
        // The camera goes to the default coordinates in the string resources, parsed as doubles.
        assertEquals(Double.parseDouble(booking.getString(R.string.default_latitude)), target.latitude, 1e-6);
        assertEquals(Double.parseDouble(booking.getString(R.string.default_longitude)), target.longitude, 1e-6);
    }

    @Test
    public void aPauseBeforeTheFixStillFallsBackToTheDefaultPosition() {
        app.signIn("ann@example.com");
        BookingScreen.locationWithoutFix(app);
        ActivityController<BookingActivity> controller = BookingScreen.controller(app, 51.5074, -0.1278).setup();
        BookingActivity booking = controller.get();

        // A pause and resume at 3 s must not cancel the fallback: 3 s plus 10.5 s idles past the
        // ten-second wait.
        app.idleFor(3000);
        controller.pause().resume();
        app.idleFor(10500);
        app.waitUntil(() -> "51.50740, -0.12780".equals(BookingScreen.pickupText(booking)));
    }

    @Test
    public void aRouteThatArrivesAfterTheScreenHasClosedIsDropped() {
        app.signIn("ann@example.com");
        ActivityController<BookingActivity> controller = BookingScreen.openController(app, LAT, LNG);
        BookingActivity booking = controller.get();
        BookingScreen.waitForCars(app, booking);
        // The directions answer is held back one second, so it lands after the destroy below,
        // within the 1.5 s that runFor then plays.
        app.server.setDelay("/maps/api/directions/json", 1000);

        BookingScreen.pickAddress(app, booking, R.id.dropoff_frame_container, "Tower of London", "Tower of London");
        // Taken while the fragment still exists, so the same map object can be inspected after
        // destroy.
        Object map = BookingScreen.map(booking);
        controller.pause().stop().destroy();
        app.runFor(1500);
        assertTrue(((List<?>) BookingScreen.field(map, "polylines")).isEmpty());
    }

    @Test
    public void draggingTheMapUnderThePinReverseGeocodesTheNewPickup() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, LAT, LNG);
        app.waitUntil(() -> "Westminster Abbey".equals(BookingScreen.pickupText(booking)));

        BookingScreen.dragMapTo(app, booking, 51.5195, -0.1269);

        app.waitUntil(() -> "British Museum".equals(BookingScreen.pickupText(booking)));
        // 51.5194 differs from the dragged 51.5195 by more than the 1e-6 tolerance, so the stored
        // pickup must come from the geocoded place, not from the camera point.
        assertEquals(51.5194, BookingScreen.suppliers().getPickupLocation().getLatitude(), 1e-6);
    }

    @Test
    public void carsNearThePickupAreDrawnAsMarkers() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, LAT, LNG);
        BookingScreen.waitForCars(app, booking);

        app.waitUntil(() -> !BookingScreen.carMarkers(booking).isEmpty());
        for (Marker car : BookingScreen.carMarkers(booking)) {
            // the server counts 5 km on a sphere; Location measures on the ellipsoid, a little longer here
            assertTrue(car + " is near the pickup", km(car.getPosition(), LAT, LNG) <= 5.02);
        }
    }

    @Test
    public void theRouteLineRunsFromThePickupToTheDropOff() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, LAT, LNG);
        BookingScreen.waitForCars(app, booking);

        BookingScreen.pickAddress(app, booking, R.id.dropoff_frame_container, "Tower of London", "Tower of London");

        assertEquals("Tower of London", BookingScreen.text(booking, R.id.tv_dropoff));
        app.waitUntil(() -> !BookingScreen.polylines(booking).isEmpty());
        List<LatLng> route = BookingScreen.points(BookingScreen.polylines(booking).get(0));
        // 1e-4 degrees is about eleven metres of latitude, so the line must start at the pickup
        // and end at the drop-off coordinates.
        assertEquals(LAT, route.get(0).latitude, 1e-4);
        assertEquals(LNG, route.get(0).longitude, 1e-4);
        assertEquals(51.5081, route.get(route.size() - 1).latitude, 1e-4);
        assertEquals(-0.0759, route.get(route.size() - 1).longitude, 1e-4);
        assertTrue(hasPin(booking, R.drawable.pin_pickup, LAT, LNG));
        assertTrue(hasPin(booking, R.drawable.pin_dropoff, 51.5081, -0.0759));
    }

    @Test
    public void theMapsOwnCameraMovesLeaveThePickupWhereItWas() {
        app.signIn("ann@example.com");
        // This point shows as raw coordinates, so any shift of the pickup would change the text
        // checked below.
        BookingActivity booking = BookingScreen.open(app, 51.5050, -0.1150);
        BookingScreen.waitForCars(app, booking);
        app.waitUntil(() -> "51.50500, -0.11500".equals(BookingScreen.pickupText(booking)));

        // the first cars drawn are brought into view
        app.waitUntil(() -> !BookingScreen.carMarkers(booking).isEmpty());
        app.idleFor(500);
        // The drop-off is picked through the price button after the camera has moved on its own to
        // show the cars.
        BookingScreen.pickAddress(app, booking, R.id.price_button, "tower of", "Tower of London");

        assertEquals("51.50500, -0.11500", BookingScreen.pickupText(booking));
        assertEquals(51.5050, BookingScreen.suppliers().getPickupLocation().getLatitude(), 1e-6);
        assertEquals(-0.1150, BookingScreen.suppliers().getPickupLocation().getLongitude(), 1e-6);
        // fares for that pickup and the drop-off
        BookingScreen.waitForFares(app, booking);
    }

    /**
     * True if any marker has the given icon and lies within 0.01 km, that is 10 m, of the point.
     * The icon is read by reflection from the marker's icon field.
     */
    static boolean hasPin(BookingActivity booking, int icon, double lat, double lng) {
        for (Marker marker : BookingScreen.markers(booking)) {
            if (BitmapDescriptorFactory.fromResource(icon).equals(BookingScreen.field(marker, "icon"))
                    && km(marker.getPosition(), lat, lng) < 0.01) {
                return true;
            }
        }
        return false;
    }

    /**
     * Location.distanceBetween writes metres into result[0], and dividing by 1000 gives
     * kilometres, so 5020 m becomes 5.02.
     */
    static double km(LatLng point, double lat, double lng) {
        float[] result = new float[1];
        Location.distanceBetween(point.latitude, point.longitude, lat, lng, result);
        return result[0] / 1000;
    }
}
