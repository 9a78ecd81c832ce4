/*
 * Opens the bookings screen in normal mode and checks its two tabs. The upcoming tab is filled
 * from booking details and the history tab from the trip history call. Each test either books a
 * trip first through the trip helper or only signs in, and some stop the server or delay an
 * endpoint to catch loading and error states. Rows and the live indicator are checked by the
 * intents they start and the trip ids they carry.
 */
package com.fensavio.app.presentation.bookings;

import static com.fensavio.app.testing.AppRule.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.details.TripDetailsActivity;
import com.fensavio.app.presentation.history.TripHistoryDetailsActivity;
import com.fensavio.app.presentation.trip.TripActivity;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Trips;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bookings screen as the booking screen's menu opens it: the upcoming tab, filled by the session's polling,
 * and the history tab, fetched from the backend stand-in; each row opens its trip.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingsActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    private final Trips trips = new Trips(app);

    @Test
    public void upcomingTabListsTheLiveTripAndTrackingOpensIt() {
        TripDetails booked = trips.bookNow("ann@example.com");
        // The one-second delay keeps the details call pending, so the loading view can be seen
        // right after the screen opens.
        app.server.setDelay("/api/bookingDetails", 1000);
        BookingsActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upcoming_trips_loading).getVisibility());

        app.waitUntil(() -> visibleTexts(screen).contains("Capital Cars"));
        assertTrue(visibleTexts(screen).containsAll(List.of("Saloon", booked.getFromLocation().getLongName(),
                booked.getToLocation().getLongName(), screen.getString(R.string.track_driver))));
        screen.findViewById(R.id.tv_track_trip).performClick();
        TripActivity trip = app.follow(screen, TripActivity.class);
        assertTrue(visibleTexts(trip).contains("King's Cross Station"));
    }

    @Test
    public void upcomingTabSaysSoWhenThereAreNoTrips() {
        // Without a booking these tests give a position themselves, which trips.bookNow otherwise
        // handles.
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        app.signIn("ann@example.com");
        BookingsActivity screen = open();

        app.waitUntil(() -> visibleTexts(screen).contains(screen.getString(R.string.no_upcoming_trips)));
    }

    @Test
    public void upcomingTabStaysLoadingAndTellsOfTheErrorWhenTheServerCannotBeReached() {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        app.signIn("ann@example.com");
        // With the server stopped the upcoming tab shows the generic error and its loading view
        // stays visible, and the assertion below pins that behaviour.
        app.server.stop();
        BookingsActivity screen = open();

        app.waitUntil(() -> visibleTexts(screen).contains(screen.getString(R.string.base_generic_error)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upcoming_trips_loading).getVisibility());
    }

    @Test
    public void aTripBookedForLaterOpensItsDetailsAndCallsItsSupplierEvenFromTheAirport() {
        // This pickup is outside the UK, so the trip gets a different supplier and vehicle id.
        app.givePosition(40.6413, -73.7781);
        app.signIn("ann@example.com");
        TripDetails booked = trips.bookLater("202:Sedan", trips.place(new double[]{40.6413, -73.7781}),
                trips.place(new double[]{40.7580, -73.9855}), trips.addCard());
        BookingsActivity screen = open();
        app.waitUntil(() -> visibleTexts(screen).contains("Queens Car Service"));
        // A later booking has no live trip to track, so the track button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_track_trip).getVisibility());

        screen.findViewById(R.id.tv_call_driver).performClick();
        assertEquals("tel:" + booked.getSupplierPhoneNumber(), shadowOf(screen).getNextStartedActivity().getDataString());
        // The airport call button starts the same supplier dial as the normal one.
        screen.findViewById(R.id.tv_airport_call_driver).performClick();
        assertEquals("tel:" + booked.getSupplierPhoneNumber(), shadowOf(screen).getNextStartedActivity().getDataString());

        screen.findViewById(R.id.cv_upcoming_trip).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(TripDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Trip details go under "trip::details" here, while the live indicator uses a different
        // key for the trip screen.
        assertEquals(booked.getTripId(), ((TripDetails) details.getParcelableExtra("trip::details")).getTripId());
    }

    @Test
    public void historyTabFetchesThePastTripsAndARowOpensItsDetails() {
        TripDetails booked = trips.bookNow("ann@example.com");
        // Moving the server's clock two hours on puts the booked trip in the past, so history
        // lists it as complete.
        app.server.advanceTime(2 * 3600000);
        app.server.setDelay("/api/getTripHistory", 1000);
        BookingsActivity screen = open();
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Short idling lets the tab change start the delayed fetch, so the loading view is
        // visible.
        app.idleFor(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.trip_history_loading).getVisibility());

        app.waitUntil(() -> visibleTexts(screen).contains(screen.getString(R.string.complete)));
        TripDetails completed = trips.fetch(booked.getTripId());
        assertTrue(visibleTexts(screen).containsAll(List.of("Capital Cars",
                "£" + String.format("%.2f", completed.getFare()), "(fixed)")));
        ((RecyclerView) screen.findViewById(R.id.trip_history_recycler_view)).getChildAt(0).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(TripHistoryDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void aCancelledTripsHistoryRowHasNoLiveTripLine() {
        TripDetails booked = trips.bookNow("ann@example.com");
        trips.cancel(booked.getTripId());
        BookingsActivity screen = open();
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();

        app.waitUntil(() -> visibleTexts(screen).contains(screen.getString(R.string.cancelled)));
        View row = ((RecyclerView) screen.findViewById(R.id.trip_history_recycler_view)).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.tv_vehicle_registration).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.colon_divider).getVisibility());
    }

    @Test
    public void historyTabSaysSoWhenThereAreNoPastTrips() {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        app.signIn("ann@example.com");
        BookingsActivity screen = open();
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();

        app.waitUntil(() -> visibleTexts(screen).contains(screen.getString(R.string.no_trip_history)));
    }

    @Test
    public void historyTabEndsItsLoadingWhenTheFetchFails() {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        app.signIn("ann@example.com");
        app.server.stop();
        BookingsActivity screen = open();
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();

        // A failed fetch ends in the empty-history message and hides the loading view.
        app.waitUntil(() -> visibleTexts(screen).contains(screen.getString(R.string.no_trip_history)));
        assertTrue(screen.findViewById(R.id.trip_history_loading).getVisibility() != View.VISIBLE);
    }

    @Test
    public void theLiveTripIndicatorOpensTheLiveTrip() {
        TripDetails booked = trips.bookNow("ann@example.com");
        BookingsActivity screen = open();
        View indicator = screen.findViewById(R.id.live_indicator);

        // The indicator appears after animation, so frames are drawn on each poll.
        app.waitUntil(() -> {
            app.drawFrames(screen, 100);
            return indicator.getVisibility() == View.VISIBLE;
        });
        assertTrue(visibleTexts(screen).contains(screen.getString(R.string.live_indicator_label_one)));
        screen.findViewById(R.id.ll_live_indicator_interaction_container).performClick();
        Intent live = shadowOf(screen).getNextStartedActivity();
        assertEquals(TripActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(booked.getTripId(), ((TripDetails) live.getParcelableExtra(
                "com.fensavio.app.presentation.trip.tripDetails")).getTripId());
    }

    /**
     * Built through the screen's own intent builder in normal mode and run through to resumed, so
     * each test gets a screen as its menu would open it.
     */
    private BookingsActivity open() {
        return Robolectric.buildActivity(BookingsActivity.class, BookingsActivity.IntentBuilder.newBuilder()
                .setMode("normal::mode").build(app.app())).setup().get();
    }
}
