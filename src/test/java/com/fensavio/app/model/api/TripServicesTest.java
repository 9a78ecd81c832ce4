/*
 * Covers booking a trip, listing trip ids, loading upcoming trips, cancelling and moving the
 * drop-off, all against the test server. Before each test the account is signed in with one Visa
 * card, and most tests first book a trip through Steps.book, which searches for a vehicle at a
 * fixed pickup near the London suppliers. Timing rules are driven by the server's clock: advancing
 * it a day is how a trip becomes too late to cancel.
 */
package com.fensavio.app.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Calls;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** Booking, the trip lists, cancelling and changing the drop-off against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TripServicesTest {

    @Rule
    public final AppRule app = new AppRule();

    private final Calls calls = new Calls();
    /**
     * One pickup for every search and booking in this class, inside the area the suppliers cover.
     */
    private final Location pickup = Steps.location(Steps.LAT, Steps.LNG);
    private String cardId;

    @Before
    public void signInWithACard() {
        app.signIn("ann@example.com");
        // The card id is kept in a field so each test can pay with it or check a trip against it.
        cardId = Steps.addCard(app, "4242424242424242");
    }

    @Test
    public void bookingServiceCreatesAnImmediateTrip() {
        String taxiId = Steps.firstCar(app, pickup).getTaxiId();
        new BookingService().createBooking(taxiId, "immediate", null, pickup, null, cardId,
                calls.of(BookingService.BookingListener.class));
        assertEquals("onBookingCreated", calls.next(app));
        TripDetails trip = calls.arg(0);
        assertEquals("requested", trip.getStatus());
        assertEquals(TripDetails.TripType.IMMEDIATE, trip.getTripType());
        assertEquals(cardId, trip.getPaymentCard().getId());
        // The pickup comes back at the coordinates sent, to within 1e-6 degrees.
        assertEquals(Steps.LAT, trip.getFromLocation().getLatitude(), 1e-6);
    }

    @Test
    public void bookingServiceReportsAnUnknownCard() {
        String taxiId = Steps.firstCar(app, pickup).getTaxiId();
        // A card id the account never had; the failure arrives through onCarTypesError with "51",
        // the same code card removal gives for an unknown card.
        new BookingService().createBooking(taxiId, "immediate", null, pickup, null, "cc_404",
                calls.of(BookingService.BookingListener.class));
        assertEquals("onCarTypesError", calls.next(app));
        assertEquals("51", calls.arg(0));
    }

    @Test
    public void tripIdsFetcherListsTheLiveTripAsCurrent() {
        TripDetails trip = Steps.book(app, pickup, cardId);
        new TripIdsFetcher().fetchTripIds(calls.of(TripIdsFetcher.TripIdsListener.class));
        assertEquals("onTripIdsLoaded", calls.next(app));
        // The booked trip is the only current trip, and the second list, of the other trips, is
        // empty.
        assertEquals(Collections.singletonList(trip.getTripId()), calls.arg(0));
        assertTrue(calls.<List<String>>arg(1).isEmpty());
    }

    @Test
    public void upcomingTripsFetcherLoadsTheTripsWithTheServersCallbackTime() {
        TripDetails trip = Steps.book(app, pickup, cardId);
        new UpcomingTripsFetcher().fetchUpcomingTrips(Collections.singletonList(trip.getTripId()),
                calls.of(UpcomingTripsFetcher.UpcomingTripsListener.class));
        assertEquals("onTripsLoaded", calls.next(app));
        List<TripDetails> trips = calls.arg(0);
        assertEquals(trip.getTripId(), trips.get(0).getTripId());
        // a live trip is polled every 5 s (X-Callback header)
        assertEquals(5000L, (long) calls.<Long>arg(1));
    }

    @Test
    public void cancelUseCaseCancelsTheTrip() {
        TripDetails trip = Steps.book(app, pickup, cardId);
        new CancelUseCaseImpl().cancelTrip(trip.getTripId(), calls.of(CardsRepository.CancelUseCase.CancelCallback.class));
        assertEquals("onCancelled", calls.next(app));
        TripDetails cancelled = calls.arg(0);
        assertEquals(trip.getTripId(), cancelled.getTripId());
        assertEquals("cancelled", cancelled.getStatus());
    }

    @Test
    public void cancelUseCaseReportsATripTooLateToCancel() {
        TripDetails trip = Steps.book(app, pickup, cardId);
        // Moving the server's clock a day ahead makes the trip too late to cancel, which is
        // refused with "72".
        app.server.advanceTime(24 * 3600 * 1000L);
        new CancelUseCaseImpl().cancelTrip(trip.getTripId(), calls.of(CardsRepository.CancelUseCase.CancelCallback.class));
        assertEquals("onError", calls.next(app));
        assertEquals("72", calls.arg(0));
    }

    @Test
    public void tripUpdateServiceMovesTheDropOff() {
        TripDetails trip = Steps.book(app, pickup, cardId);
        // The new drop-off is checked by its latitude only.
        Location dropOff = Steps.location(51.5308, -0.1238);
        new TripUpdateService().updateTrip(trip, dropOff, calls.of(CardsRepository.DropOffUseCase.DropOffCallback.class));
        assertEquals("onTripUpdated", calls.next(app));
        TripDetails updated = calls.arg(0);
        assertEquals(trip.getTripId(), updated.getTripId());
        assertEquals(51.5308, updated.getToLocation().getLatitude(), 1e-6);
    }
}
