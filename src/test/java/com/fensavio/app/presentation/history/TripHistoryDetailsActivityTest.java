/*
 * Books a trip, advances the server's clock, opens BookingsActivity in normal mode and switches to
 * its second tab. It then taps the only history row and follows TripHistoryDetailsActivity. The
 * details screen is checked for the supplier, status, addresses, a two-row fare breakdown, the
 * card's last digits and the total. Its report button must start ReportIssueActivity with the same
 * trip.
 */
package com.fensavio.app.presentation.history;

import static com.fensavio.app.testing.AppRule.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.bookings.BookingsActivity;
import com.fensavio.app.presentation.report.ReportIssueActivity;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Trips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A past trip opened from the bookings history: its fare breakdown, card and the way to report an issue. */
@RunWith(RobolectricTestRunner.class)
public class TripHistoryDetailsActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    private final Trips trips = new Trips(app);

    @Test
    public void aPastTripShowsItsFareBreakdownAndCardAndLeadsToReportingAnIssue() {
        TripDetails booked = trips.bookNow("ann@example.com");
        app.server.advanceTime(2 * 3600000);
        // Fetching the trip after the clock moves gives its completed form, whose fare components
        // and supplier trip id the screen is expected to show.
        TripDetails completed = trips.fetch(booked.getTripId());
        BookingsActivity bookings = Robolectric.buildActivity(BookingsActivity.class, BookingsActivity.IntentBuilder
                .newBuilder().setMode("normal::mode").build(app.app())).setup().get();
        ((TabLayout) bookings.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The list is read after tab 1 is selected; waiting for one child keeps the tap from
        // happening before the row exists.
        RecyclerView history = bookings.findViewById(R.id.trip_history_recycler_view);
        app.waitUntil(() -> history.getChildCount() == 1);
        history.getChildAt(0).performClick();
        TripHistoryDetailsActivity screen = app.follow(bookings, TripHistoryDetailsActivity.class);

        List<String> texts = visibleTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of("Capital Cars", screen.getString(R.string.complete),
                completed.getFromLocation().getLongName(), completed.getToLocation().getLongName(),
                "Journey", String.format("£%.2f", completed.getFareComponents().get(0).getAmount()),
                "Booking fee", "£0.50", screen.getString(R.string.booking_id_display, completed.getSupplierTripId()))));
        // The journey fare and the booking fee make exactly two rows in the breakdown container.
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.ll_fare_breakdown)).getChildCount());
        // The card is matched by any visible text ending in its last four digits, so the rest of
        // its label does not matter.
        assertTrue(texts.stream().anyMatch(text -> text.endsWith("4242")));
        // The total is found inside a longer text, so contains is used rather than an exact match.
        assertTrue(texts.stream().anyMatch(text -> text.contains(String.format("£%.2f", completed.getFare()))));

        screen.findViewById(R.id.report_issue_button).performClick();
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportIssueActivity.class.getName(), report.getComponent().getClassName());
        // Comparing against the booked id shows that the report carries the same trip as the
        // tapped history row.
        assertEquals(booked.getTripId(), ((TripDetails) report.getParcelableExtra("trip::details")).getTripId());
    }
}
