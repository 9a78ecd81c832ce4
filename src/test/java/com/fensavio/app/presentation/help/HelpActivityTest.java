/*
 * Tests the help screen against session data loaded through UserManager. pastTrip books a trip
 * through Trips, moves the server's clock forward and forces a user-data refresh until the journey
 * history appears. open starts HelpActivity directly with the intent its builder makes, so each
 * test must load session data before calling it. The tests cover the latest-trip card, the link to
 * all bookings, the help pages, the support e-mail, and the hidden card when no trip exists.
 */
package com.fensavio.app.presentation.help;

import static com.fensavio.app.testing.AppRule.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.bookings.BookingsActivity;
import com.fensavio.app.presentation.report.ReportIssueActivity;
import com.fensavio.app.presentation.web.WebViewActivity;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Trips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The help screen as the booking screen's menu opens it, once the session has loaded the user's data: the latest
 * trip and its issues, all past trips to report on, the help pages and the support e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    /**
     * Declared after app because field initialisers run in order, so the rule instance already
     * exists when Trips is built from it.
     */
    private final Trips trips = new Trips(app);

    @Test
    public void showsTheLatestTripAndReportsAnIssueOnIt() {
        TripDetails trip = pastTrip();
        HelpActivity screen = open();

        // The card must show the supplier name, the complete status, both addresses and the fare
        // with a pound sign and two decimals; for example, a fare of 12.5 shows as £12.50.
        assertTrue(visibleTexts(screen).containsAll(List.of("Capital Cars", screen.getString(R.string.complete),
                trip.getFromLocation().getLongName(), trip.getToLocation().getLongName(),
                String.format("£%.2f", trip.getFare()))));
        screen.findViewById(R.id.history_item_container).performClick();
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportIssueActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the whole trip as a parcelable under trip::details, and the
        // matching id shows it is the same trip.
        assertEquals(trip.getTripId(), ((TripDetails) report.getParcelableExtra("trip::details")).getTripId());
    }

    @Test
    public void allBookingsListsThePastTripsToReportOn() {
        TripDetails trip = pastTrip();
        HelpActivity screen = open();

        screen.findViewById(R.id.show_all_bookings).performClick();
        BookingsActivity bookings = app.follow(screen, BookingsActivity.class);
        RecyclerView history = bookings.findViewById(R.id.trip_history_recycler_view);
        // The history list fills asynchronously. Waiting for exactly one row confirms that only
        // the booked trip is listed before it is tapped.
        app.waitUntil(() -> history.getChildCount() == 1);
        history.getChildAt(0).performClick();
        Intent report = shadowOf(bookings).getNextStartedActivity();
        assertEquals(ReportIssueActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(trip.getTripId(), ((TripDetails) report.getParcelableExtra("trip::details")).getTripId());
    }

    @Test
    public void contactOpensTheHelpPagesAndASupportEmailSignedWithTheAccount() {
        pastTrip();
        // The support e-mail text is signed with the account's e-mail, so the test waits until
        // UserManager holds it before opening the screen.
        app.waitUntil(() -> UserManager.getInstance().getEmail() != null);
        HelpActivity screen = open();

        screen.findViewById(R.id.show_help_web_view).performClick();
        WebViewActivity pages = app.follow(screen, WebViewActivity.class);
        // The help pages open in WebViewActivity, and the shadow's last loaded URL shows which
        // page was requested.
        assertEquals("https://helpdesk.example", shadowOf((WebView) pages.findViewById(R.id.web_view)).getLastLoadedUrl());

        screen.findViewById(R.id.email_support).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@helpdesk.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("E-mail: ann@example.com"));
    }

    @Test
    public void withNoPastTripsTheTripCardIsHidden() {
        // A position and a sign-in are given but no booking is made, so the journey history is
        // empty. Both the trip card and the all-bookings row must then be GONE, while the support
        // entry still shows.
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        app.signIn("ann@example.com");
        HelpActivity screen = open();

        assertEquals(View.GONE, screen.findViewById(R.id.history_item_container).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.view_all_bookings_container).getVisibility());
        assertTrue(visibleTexts(screen).contains(screen.getString(R.string.email_support)));
    }

    /** A past trip, with the user's data loaded as the session loads it once signed in. */
    private TripDetails pastTrip() {
        TripDetails booked = trips.bookNow("ann@example.com");
        // Moves the server's clock forward by 2 * 3600000 so that, after the refresh, the booked
        // trip appears in the journey history.
        app.server.advanceTime(2 * 3600000);
        // The refresh is what fills the history; without it getJourneyHistory stays null and the
        // wait below cannot succeed.
        UserManager.getInstance().refreshUserData();
        app.waitUntil(() -> UserManager.getInstance().getJourneyHistory() != null);
        // The first entry is the trip just booked, because it is the only trip this test creates.
        return UserManager.getInstance().getJourneyHistory().get(0);
    }

    private HelpActivity open() {
        return Robolectric.buildActivity(HelpActivity.class,
                HelpActivity.HelpIntentBuilder.create().createIntent(app.app())).setup().get();
    }
}
