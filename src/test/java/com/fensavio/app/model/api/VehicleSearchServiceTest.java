/*
 * Walks VehicleSearchService through each status of the vehicle poll. A new search answers 202,
 * reaching onPending with the server's wait time; once the server's clock has moved by that wait,
 * the repeated search answers 200 with car types, or 204 when no supplier covers the pickup. A
 * pickup outside the service area answers 404, turned into onRetryAfter. Starting a new search
 * also drops the reply still owed to the one before.
 */
package com.fensavio.app.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fensavio.app.model.data.domain.CarType;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Calls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The vehicle poll's status codes (202, 200, 204, 404) through VehicleSearchService against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VehicleSearchServiceTest {

    @Rule
    public final AppRule app = new AppRule();

    private final Calls calls = new Calls();
    private final VehicleSearchService service = new VehicleSearchService();
    /**
     * One callback per test, shared by both rounds of a search.
     */
    private final VehicleSearchService.VehicleSearchCallback callback = calls.of(VehicleSearchService.VehicleSearchCallback.class);

    @Test
    public void aNewSearchIsPendingFor202WithTheServersCallbackTime() {
        service.searchVehicles(Steps.location(Steps.LAT, Steps.LNG), null, null, callback);
        assertEquals("onPending", calls.next(app));
        // 2000 ms is the server's wait before the search is worth asking again.
        assertEquals(2000L, (long) calls.<Long>arg(0));
    }

    @Test
    public void aPreparedSearchGivesTheCarTypesAndTheRetryTimeFor200() {
        Location pickup = Steps.location(Steps.LAT, Steps.LNG);
        service.searchVehicles(pickup, Steps.location(51.5308, -0.1238), null, callback);
        calls.next(app);
        // Advancing by exactly that wait makes the second call find the search prepared.
        app.server.advanceTime(2000);
        service.searchVehicles(pickup, Steps.location(51.5308, -0.1238), null, callback);
        assertEquals("onSuccess", calls.next(app));
        List<CarType> carTypes = calls.arg(0);
        assertFalse(carTypes.isEmpty());
        assertFalse(carTypes.get(0).getCarDetails().isEmpty());
        // Even after a success the server gives a 10000 ms wait for the next poll.
        assertEquals(10000L, (long) calls.<Long>arg(1));
    }

    @Test
    public void aPickupNoSupplierCoversIsAnEmptyResultFor204() {
        // inside the London area, 30 km north of every supplier
        Location pickup = Steps.location(51.80, -0.13);
        service.searchVehicles(pickup, null, null, callback);
        calls.next(app);
        app.server.advanceTime(2000);
        service.searchVehicles(pickup, null, null, callback);
        assertEquals("onEmptyResult", calls.next(app));
        // An empty result carries the same 10000 ms wait as a success.
        assertEquals(10000L, (long) calls.<Long>arg(0));
    }

    @Test
    public void aPickupOutsideTheServiceAreaIsRetriedAfterAMinuteFor404() {
        // A pickup outside the service area is refused at once, and the service asks to retry only
        // after 60000 ms.
        service.searchVehicles(Steps.location(48.8566, 2.3522), null, null, callback);
        assertEquals("onRetryAfter", calls.next(app));
        assertEquals(60000L, (long) calls.<Long>arg(0));
    }

    @Test
    public void aNewSearchDropsTheAnswerToTheOneBefore() {
        // Two searches back to back: the first one's 404 reply is still on its way when the second
        // starts.
        service.searchVehicles(Steps.location(48.8566, 2.3522), null, null, callback);
        service.searchVehicles(Steps.location(Steps.LAT, Steps.LNG), null, null, callback);
        assertEquals("onPending", calls.next(app));
        // the first search's 404 has come back too by now, and is not delivered
        long until = System.currentTimeMillis() + 500;
        app.waitUntil(() -> System.currentTimeMillis() > until);
        assertEquals(1, calls.all().size());
    }
}
