/*
 * Checks how SupplierManager reports each outcome of a vehicle search to its listener, driven only
 * by the pickup location. Each test starts polling with a recording listener from Calls and sets a
 * pickup whose position the test server answers with a given status. It then awaits the named
 * callbacks in order, moving the server clock where a retry has to come due.
 */
package com.fensavio.app.model.bootstrap;

import static org.junit.Assert.assertEquals;

import com.fensavio.app.model.data.domain.CarType;
import com.fensavio.app.model.data.domain.LocalSupplierDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Calls;
import com.fensavio.app.testing.Trips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Polling for vehicles at the pickup: each status code of the search and what the listener hears. */
@RunWith(RobolectricTestRunner.class)
public class SupplierManagerTest {

    /**
     * Latitude then longitude of pickups made by trips.place; the test server answers each
     * position with a different search outcome.
     */
    private static final double[] EPPING_FOREST = {51.6575, 0.0500};
    private static final double[] MANCHESTER = {53.4774, -2.2309};

    @Rule
    public final AppRule app = new AppRule();

    private final Trips trips = new Trips(app);
    /**
     * Records the listener's calls: await returns the arguments of a named call, and named lists
     * every call of that name so far.
     */
    private final Calls calls = new Calls();

    @Test
    public void anAcceptedSearchIsPolledAgainUntilTheCarTypesArrive() {
        Location kingsCross = trips.place(Trips.KINGS_CROSS);
        SupplierManager suppliers = SupplierManager.getInstance();
        suppliers.startPolling(calls.of(SupplierManager.SupplierListener.class));

        suppliers.setPickupLocation(kingsCross);

        calls.await(app, "onRequestAccepted"); // 202: the server prepares the search, asks again in 2 s
        // Moves the server clock 3000 ms, past the 2 s the accepted reply asks the client to wait,
        // so the next poll finds the search ready.
        app.server.advanceTime(3000);
        @SuppressWarnings("unchecked")
        List<CarType> carTypes = (List<CarType>) calls.await(app, "onCarTypesLoaded")[0];
        List<String> names = new ArrayList<>();
        for (CarType carType : carTypes) {
            names.add(carType.getType());
        }
        // The car types arrive in the order the server sends them.
        assertEquals(Arrays.asList("Saloon", "Estate", "MPV", "Executive"), names);
        assertEquals("Capital Cars", carTypes.get(0).getCarDetails().get(0).getSupplierName());
    }

    @Test
    public void noVehiclesAtThePickupGivesTheLocalSuppliers() {
        Location epping = trips.place(EPPING_FOREST);
        SupplierManager suppliers = SupplierManager.getInstance();
        suppliers.startPolling(calls.of(SupplierManager.SupplierListener.class));
        suppliers.setPickupLocation(epping);
        calls.await(app, "onRequestAccepted");
        app.server.advanceTime(3000);

        // Setting the same pickup again starts a fresh search, which now answers 204.
        suppliers.setPickupLocation(epping);

        calls.await(app, "onNoVehiclesFound"); // 204
        @SuppressWarnings("unchecked")
        List<LocalSupplierDetails> local = (List<LocalSupplierDetails>) calls.await(app, "onLocalSuppliersLoaded")[0];
        assertEquals("Capital Cars", local.get(0).getName());
        assertEquals(3, local.size());
    }

    @Test
    public void aPickupOutsideTheServiceAreaIsReportedAndNotPolledBeforeTheRetryDelay() {
        Location manchester = trips.place(MANCHESTER);
        SupplierManager suppliers = SupplierManager.getInstance();
        suppliers.startPolling(calls.of(SupplierManager.SupplierListener.class));

        suppliers.setPickupLocation(manchester);

        calls.await(app, "onOutOfServiceArea"); // 404
        assertEquals(Collections.emptyList(), calls.await(app, "onLocalSuppliersLoaded")[0]);
        // other outcomes poll again after 2 s at the most
        long until = System.currentTimeMillis() + 2500;
        app.waitUntil(() -> System.currentTimeMillis() > until);
        assertEquals(1, calls.named("onOutOfServiceArea").size());
        assertEquals(1, calls.named("onAdditionalCarTypesLoaded").size());
    }
}
