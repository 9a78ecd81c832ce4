/*
 * Robolectric tests open the report screen from a past trip's details, walk the issue tree by
 * tapping rows by their visible text, and check the ticket that SupportDesk records. pastTrip
 * books a trip through Trips and moves the backend's clock on so that the trip shows in the
 * history. openFromTheTrip then opens the trip's details and follows their report button. tapRow
 * finds a row with the recursive find and climbs to its nearest clickable ancestor. Most tests
 * load the app configuration first, and the failure test holds it back so that the ticket cannot
 * be sent.
 */
package com.fensavio.app.presentation.report;

import static com.fensavio.app.testing.AppRule.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.history.TripHistoryDetailsActivity;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Dialogs;
import com.fensavio.app.testing.SupportDesk;
import com.fensavio.app.testing.Trips;
import com.zendesk.sdk.model.request.CreateRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Reporting an issue on a past trip, from its details: the issue tree read from assets/issues.json, a leaf's form,
 * and the ticket the support desk (the Zendesk stand-in) receives with the trip's fields.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportIssueActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    /**
     * Trips works through this rule's backend server.
     */
    private final Trips trips = new Trips(app);

    @Test
    public void theIssueTreeLeadsToAFormWhoseTicketCarriesTheTrip() {
        trips.loadConfig();
        TripDetails trip = pastTrip();
        ReportIssueActivity screen = openFromTheTrip(trip);
        // The tree's two top-level branches must both be shown before one is tapped.
        app.waitUntil(() -> visibleTexts(screen).containsAll(List.of("A problem with my trip",
                "A problem with my payment")));

        tapRow(screen, "A problem with my trip");
        app.waitUntil(() -> visibleTexts(screen).contains("My driver was late"));
        // Opening a branch sets the screen's title to the branch's name.
        assertEquals("A problem with my trip", screen.getTitle().toString());
        tapRow(screen, "My driver was late");
        app.waitUntil(() -> visibleTexts(screen).contains("We are sorry your driver was late. Send this report and our"
                + " support team will look into it."));
        // This leaf has no text input, and submit is enabled straight away.
        assertEquals(View.GONE, screen.findViewById(R.id.user_input).getVisibility());
        View submit = screen.findViewById(R.id.submit_button);
        assertTrue(submit.isEnabled());

        submit.performClick();
        app.waitUntil(() -> Dialogs.shows(screen.getString(R.string.support_ticket_created_title)));
        CreateRequest ticket = SupportDesk.latest("My driver was late");
        // The subject is the leaf's title, then the supplier in parentheses, then a trailing
        // space.
        assertEquals("My driver was late (Capital Cars) ", ticket.getSubject());
        // Without a typed description, the ticket carries this fixed placeholder.
        assertEquals("<Description not provided by user>", ticket.getDescription());
        // SupportDesk.values gathers the ticket's field values, which must include the trip's ids,
        // both locations, the driver, the supplier and the passenger.
        assertTrue(SupportDesk.values(ticket).containsAll(List.of(trip.getTripId(), trip.getSupplierTripId(),
                trip.getFromLocation().getLongName(), trip.getToLocation().getLongName(), trip.getDriverName(),
                "Capital Cars", "Ann Lee")));

        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);
        // The screen finishes only after the success dialog is confirmed and the looper has moved
        // on 600 ms.
        app.idleFor(600);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anIssueThatNeedsADescriptionIsSentOnlyOnceOneIsTyped() {
        trips.loadConfig();
        ReportIssueActivity screen = openFromTheTrip(pastTrip());
        app.waitUntil(() -> visibleTexts(screen).contains("A problem with my trip"));
        tapRow(screen, "A problem with my trip");
        app.waitUntil(() -> visibleTexts(screen).contains("The driver took a poor route"));
        tapRow(screen, "The driver took a poor route");
        // The leaf's form is built asynchronously, so the test waits for the input field to exist.
        app.waitUntil(() -> screen.findViewById(R.id.user_input) != null);

        EditText input = screen.findViewById(R.id.user_input);
        assertEquals(View.VISIBLE, input.getVisibility());
        View submit = screen.findViewById(R.id.submit_button);
        // Submit stays disabled while the required description is empty. Setting text enables it
        // at once, with no looper turn needed.
        assertFalse(submit.isEnabled());
        input.setText("He drove round the park twice");
        assertTrue(submit.isEnabled());

        submit.performClick();
        app.waitUntil(() -> Dialogs.shows(screen.getString(R.string.support_ticket_created_title)));
        assertEquals("He drove round the park twice",
                SupportDesk.latest("The driver took a poor route").getDescription());
    }

    @Test
    public void leavingTheFormBeforeTheTicketIsAnsweredStillSendsIt() {
        trips.loadConfig();
        ReportIssueActivity screen = openFromTheTrip(pastTrip());
        app.waitUntil(() -> visibleTexts(screen).contains("A problem with my trip"));
        tapRow(screen, "A problem with my trip");
        app.waitUntil(() -> visibleTexts(screen).contains("My driver was late"));
        tapRow(screen, "My driver was late");
        app.waitUntil(() -> screen.findViewById(R.id.submit_button) != null);
        // Holds the backend's /api/getCmsContent reply back by 1000 ms. The count taken next lets
        // the wait below detect a newly recorded ticket.
        app.server.setDelay("/api/getCmsContent", 1000);
        int sent = SupportDesk.requests().size();

        screen.findViewById(R.id.submit_button).performClick();
        // Back is pressed right after submit, while the request is still in flight.
        screen.onBackPressed();
        app.waitUntil(() -> SupportDesk.requests().size() > sent);
        // Back has moved the screen up to the branch, which lists the leaf again, and no success
        // dialog is raised over it.
        assertTrue(visibleTexts(screen).contains("My driver was late"));
        assertFalse(Dialogs.shows(screen.getString(R.string.support_ticket_created_title)));
    }

    @Test
    public void backStepsUpTheIssueTreeBeforeLeaving() {
        // This test needs no configuration, because it only navigates the tree.
        ReportIssueActivity screen = openFromTheTrip(pastTrip());
        app.waitUntil(() -> visibleTexts(screen).contains("A problem with my payment"));
        tapRow(screen, "A problem with my payment");
        app.waitUntil(() -> visibleTexts(screen).contains("I was charged twice"));

        screen.onBackPressed();
        app.waitUntil(() -> visibleTexts(screen).contains("A problem with my trip"));
        // At the tree's root, the title returns to the activity's own title.
        assertEquals(screen.getString(R.string.title_activity_report_issue), screen.getTitle().toString());
        // A back press at the root finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTicketTheSupportDeskCannotTakeShowsTheErrorAndLetsTheUserTryAgain() {
        TripDetails trip = pastTrip();
        // the app's configuration, which sets up the support desk, has not come yet
        app.server.setDelay("/api/loadApplicationConfiguration", 20000);
        ReportIssueActivity screen = openFromTheTrip(trip);
        app.waitUntil(() -> visibleTexts(screen).contains("A problem with my trip"));
        tapRow(screen, "A problem with my trip");
        app.waitUntil(() -> visibleTexts(screen).contains("My driver was late"));
        tapRow(screen, "My driver was late");
        app.waitUntil(() -> screen.findViewById(R.id.submit_button) != null);

        screen.findViewById(R.id.submit_button).performClick();
        // The error dialog appears and, once it is dismissed, the form stays open.
        app.waitUntil(() -> Dialogs.shows(screen.getString(R.string.problem_creating_support_ticket)));
        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);
        assertFalse(screen.isFinishing());
        View submit = screen.findViewById(R.id.submit_button);
        // The submit view holds an inner button and a progress bar. After the failure, the button
        // is enabled again and the progress bar is hidden, so the user can retry.
        assertTrue(submit.findViewById(R.id.button).isEnabled());
        assertTrue(submit.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
    }

    private TripDetails pastTrip() {
        TripDetails booked = trips.bookNow("ann@example.com");
        // 2 × 3,600,000 ms moves the backend's clock on two hours, past the booked trip, and
        // history's first entry is then taken as the past trip.
        app.server.advanceTime(2 * 3600000);
        return trips.history().get(0);
    }

    /** From the past trip's details, as the bookings history opens them. */
    private ReportIssueActivity openFromTheTrip(TripDetails trip) {
        // The details screen is built from an intent that carries the trip, as the history list
        // builds it.
        TripHistoryDetailsActivity details = Robolectric.buildActivity(TripHistoryDetailsActivity.class,
                TripHistoryDetailsActivity.TripHistoryDetailsIntentBuilder.create().withTripDetails(trip)
                        .createIntent(app.app())).setup().get();
        details.findViewById(R.id.report_issue_button).performClick();
        return app.follow(details, ReportIssueActivity.class);
    }

    /** Taps the row showing the text. */
    private static void tapRow(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        // A row's text often sits inside the clickable container, so the walk climbs parents until
        // one has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * A depth-first search in child order returns the first TextView whose whole text equals the
     * given text, or null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
