/*
 * Checks that UpcomingJourneyItemView and JourneyHistoryItemView, when bound a second time, show
 * only the trip from the latest bind. Trips books trips on the test server that AppRule runs. Each
 * test builds one row on a fresh Activity and binds it to two trips in turn. After each bind it
 * checks the visibility of buttons, icons and the fare, and for the upcoming row which listener a
 * tap on the card reaches.
 */
package com.fensavio.app.presentation.bookings.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Trips;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A list row the bookings lists bind again for another trip (a recycled row, or a list refreshed by polling)
 * shows only that trip: nothing of the earlier trip's buttons, icons or taps is left.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyItemViewsTest {

    @Rule
    public final AppRule app = new AppRule();

    /**
     * Fields initialise in order, so app already exists when Trips is given it, and both share the
     * same server and session.
     */
    private final Trips trips = new Trips(app);

    @Test
    public void anUpcomingRowReboundForAnotherTripDropsTheEarlierTripsButtonsAndTap() {
        TripDetails live = trips.bookNow("ann@example.com");
        // The later trip reuses the live trip's pickup, drop-off and card, so the supplier phone,
        // removed here, and the booking type are what set the two rows apart.
        TripDetails later = withoutSupplierPhone(trips.bookLater(Trips.CAPITAL_SALOON, live.getFromLocation(),
                live.getToLocation(), live.getPaymentCard().getId()));
        UpcomingJourneyItemView row = new UpcomingJourneyItemView(activity());
        // A one-element array lets the lambdas record a trip, since a captured local must be
        // effectively final; it stays null until a listener fires.
        TripDetails[] tapped = new TripDetails[1];

        row.bind(later, (view, trip) -> tapped[0] = trip);
        // Binding the live trip on top of the later one must replace the first listener and show
        // the track and call buttons.
        row.bind(live, (view, trip) -> tapped[0] = trip);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_track_trip).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_call_driver).getVisibility());
        row.findViewById(R.id.cv_upcoming_trip).performClick();
        // Still null: a live row's card tap reaches neither the earlier listener nor the one just
        // passed.
        assertEquals(null, tapped[0]);

        // The third bind must hide both buttons the live bind showed, and restore the tap.
        row.bind(later, (view, trip) -> tapped[0] = trip);
        assertEquals(View.GONE, row.findViewById(R.id.tv_track_trip).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_call_driver).getVisibility());
        row.findViewById(R.id.cv_upcoming_trip).performClick();
        // assertSame needs the very instance passed to the last bind, not an equal copy.
        assertSame(later, tapped[0]);
    }

    @Test
    public void aHistoryRowReboundForAnotherTripDropsTheEarlierTripsIconAndFareType() {
        TripDetails booked = trips.bookNow("ann@example.com");
        TripDetails later = trips.bookLater(Trips.CAPITAL_SALOON, booked.getFromLocation(), booked.getToLocation(),
                booked.getPaymentCard().getId());
        // The server clock moves 3600000 ms (one hour), so the first trip fetched afterwards is
        // completed, while the trip booked for later still has no fare.
        app.server.advanceTime(3600000);
        TripDetails completed = trips.fetch(booked.getTripId());
        JourneyHistoryItemView row = new JourneyHistoryItemView(activity());

        row.bind(completed, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.status_icon).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_fare_type).getVisibility());

        // This trip has no fare yet, so the fare text falls back to the tbc string and the icon
        // and fare type shown for the completed trip must go.
        row.bind(trips.fetch(later.getTripId()), null);
        assertEquals(View.GONE, row.findViewById(R.id.status_icon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_fare_type).getVisibility());
        assertEquals(row.getContext().getString(R.string.tbc),
                ((TextView) row.findViewById(R.id.tv_trip_fare)).getText().toString());
    }

    private Activity activity() {
        // setup() drives the Activity through create, start and resume, giving the row a live
        // context.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The trip as a supplier without a phone line would have it. */
    private static TripDetails withoutSupplierPhone(TripDetails trip) {
        Gson gson = new Gson();
        // The trip is written to a JSON tree and read back. The key is removed as Gson writes it,
        // so the field comes back at its default and the caller's trip is left unchanged.
        JsonObject json = gson.toJsonTree(trip).getAsJsonObject();
        json.remove("supplier_phone_number");
        return gson.fromJson(json, TripDetails.class);
    }
}
