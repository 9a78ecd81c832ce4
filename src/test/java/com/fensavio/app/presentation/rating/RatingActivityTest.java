/*
 * Exercises the rating screen against trips booked through Trips and the server's clock. A trip is
 * booked, and server time is moved two hours forward so the trip counts as completed. The screen
 * is then either picked up from the intent that the trip screen starts, or built directly with
 * open. Each test sets the stars and taps submit. It then checks the stored rating in the trip
 * history, the ticket list in SupportDesk, or how the screen recovers when the server refuses the
 * rating or cannot be reached.
 */
package com.fensavio.app.presentation.rating;

import static com.fensavio.app.testing.AppRule.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.fensavio.app.R;
import com.fensavio.app.model.api.CardsRepository;
import com.fensavio.app.model.api.TripRatingClient;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.trip.TripActivity;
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

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Rating a trip once it has ended: the session finds the unrated trip and opens the rating screen; the rating goes
 * to the backend stand-in, and a low one also goes to the support desk (the Zendesk stand-in) with the feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest {

    /**
     * JUnit creates a new test instance, and so a new rule, for every test method.
     */
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Trips is built from the rule in a field initialiser, so it works with the same rule instance
     * the test uses.
     */
    private final Trips trips = new Trips(app);

    @Test
    public void aTripThatEndsAsksForARatingAndAGoodOneIsSent() {
        TripDetails booked = trips.bookNow("ann@example.com");
        // the ride ends while the app is away; back on the trip screen the session finds it unrated
        app.server.advanceTime(2 * 3600000);
        // The trip activity is only set up and never kept, since its job here is to start the
        // rating screen.
        Robolectric.buildActivity(TripActivity.class,
                TripActivity.TripActivityBuilder.newBuilder().setTripDetails(booked).build(app.app())).setup();
        RatingActivity screen = ratingScreenOpened();
        // The fare is read from a fresh fetch, because the booked copy was taken before the ride
        // ended.
        TripDetails completed = trips.fetch(booked.getTripId());
        // The screen has to show the journey id, the pick-up long name and the fare as pounds with
        // two decimals; a fare of 12.5, for example, shows as £12.50.
        assertTrue(visibleTexts(screen).containsAll(List.of(screen.getString(R.string.journey_id, booked.getTripId()),
                booked.getFromLocation().getLongName(), String.format("£%.2f", completed.getFare()))));

        // Counting tickets before the submit lets the test prove that a five-star rating creates
        // no support request.
        int tickets = SupportDesk.requests().size();
        rate(screen, 5);
        screen.findViewById(R.id.btn_submit).performClick();
        // Submitting leads on to the booking screen, and nextScreen is polled because the request
        // completes asynchronously.
        app.waitUntil(() -> BookingActivity.class.getName().equals(nextScreen(screen)));
        // history().get(0) is taken as the trip that was just rated.
        assertEquals(5f, trips.history().get(0).getRating(), 0);
        assertEquals(tickets, SupportDesk.requests().size());
    }

    @Test
    public void aLowRatingAlsoSendsTheFeedbackToSupport() {
        RatingActivity screen = open(completedTrip());
        rate(screen, 2);
        // Drawing 600 ms of frames lets the issue panel, revealed by a low rating, become visible.
        app.drawFrames(screen, 600);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.trip_issue_view).getVisibility());

        // Each toggle is clicked on its inner rl_toggle view, and the two chosen issues then
        // appear in the ticket subject below, joined by a comma.
        screen.findViewById(R.id.itb_1).findViewById(R.id.rl_toggle).performClick();
        screen.findViewById(R.id.itb_5).findViewById(R.id.rl_toggle).performClick();
        ((EditText) screen.findViewById(R.id.et_report)).setText("The driver was rude");
        screen.findViewById(R.id.btn_submit).performClick();
        app.waitUntil(() -> BookingActivity.class.getName().equals(nextScreen(screen)));

        TripDetails rated = trips.history().get(0);
        assertEquals(2f, rated.getRating(), 0);
        // The ticket is created asynchronously after the screen moves on, so it is polled for by
        // its subject prefix.
        app.waitUntil(() -> SupportDesk.latest("Capital Cars - Feedback") != null);
        CreateRequest ticket = SupportDesk.latest("Capital Cars - Feedback");
        // The subject is the prefix, a dash, the issue labels joined by a comma, then the company
        // in brackets and a trailing space.
        assertEquals("Capital Cars - Feedback - " + screen.getString(R.string.issue_driver) + ","
                + screen.getString(R.string.issue_punctuality) + " (Capital Cars) ", ticket.getSubject());
        assertEquals("The driver was rude", ticket.getDescription());
        // The ticket's field values must include the trip id, the rating as the string 2, the
        // passenger's full name and the pick-up long name.
        assertTrue(SupportDesk.values(ticket).containsAll(List.of(rated.getTripId(), "2", "Ann Lee",
                rated.getFromLocation().getLongName())));
    }

    @Test
    public void aRatingTheServerRefusesShowsWhyAndLetsTheUserTryAgain() {
        TripDetails completed = completedTrip();
        RatingActivity screen = open(completed);
        // rated meanwhile on another device
        new TripRatingClient().rateTrip2(completed.getTripId(), 4, "", (CardsRepository.RatingService.RatingCallback)
                Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{CardsRepository.RatingService.RatingCallback.class}, (p, m, a) -> null));
        // The other client's callback is a proxy that returns null for every method, because only
        // the server-side result matters; once that rating is stored, the screen's own submit is
        // refused.
        app.waitUntil(() -> trips.history().get(0).getRating() != null);

        rate(screen, 5);
        screen.findViewById(R.id.btn_submit).performClick();
        // The server's reason for the refusal is shown in a dialog.
        app.waitUntil(() -> Dialogs.shows("The trip has already been rated."));
        // After the refusal the button is enabled again and its spinner is hidden, so the user can
        // submit once more.
        assertSubmitReady(screen);
    }

    @Test
    public void aRatingThatCannotReachTheServerLetsTheUserTryAgain() {
        RatingActivity screen = open(completedTrip());
        // The server is stopped after the screen is open, so the submit fails to reach it instead
        // of being refused.
        app.server.stop();

        rate(screen, 5);
        screen.findViewById(R.id.btn_submit).performClick();
        // Here the failure shows as the generic error text on the screen rather than as a server
        // message.
        app.waitUntil(() -> visibleTexts(screen).contains(screen.getString(R.string.base_generic_error)));
        assertSubmitReady(screen);
    }

    /**
     * This is the same two-hour advance as the first test, and the trip is fetched again so the
     * returned copy has its completed state.
     */
    private TripDetails completedTrip() {
        TripDetails booked = trips.bookNow("ann@example.com");
        app.server.advanceTime(2 * 3600000);
        return trips.fetch(booked.getTripId());
    }

    private RatingActivity open(TripDetails trip) {
        // The screen is built straight from its builder with the given trip, which skips the trip
        // screen's search for unrated trips.
        return Robolectric.buildActivity(RatingActivity.class,
                RatingActivity.Builder.newBuilder().setTripDetails(trip).build(app.app())).setup().get();
    }

    private RatingActivity ratingScreenOpened() {
        // A one-element array lets the lambda store the intent it finds, because a local captured
        // by a lambda must be effectively final.
        Intent[] rating = new Intent[1];
        app.waitUntil(() -> {
            for (Intent intent : app.startedActivities()) {
                // The loop keeps the last matching intent, so if the rating screen was started
                // more than once, the latest one is used.
                if (RatingActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    rating[0] = intent;
                }
            }
            return rating[0] != null;
        });
        // The intent the app itself started is replayed, so the screen receives exactly the extras
        // the session gave it.
        return Robolectric.buildActivity(RatingActivity.class, rating[0]).setup().get();
    }

    private static void rate(RatingActivity screen, int stars) {
        ((RatingBar) screen.findViewById(R.id.rating_bar)).setRating(stars);
    }

    private static String nextScreen(RatingActivity screen) {
        // Each call removes one started intent, so every poll in waitUntil looks at the next one;
        // an intent that is missing or has no component yields null.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    private static void assertSubmitReady(RatingActivity screen) {
        View submit = screen.findViewById(R.id.btn_submit);
        assertTrue(submit.findViewById(R.id.button).isEnabled());
        // The check is that the spinner is not VISIBLE, so both INVISIBLE and GONE pass.
        assertTrue(submit.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
    }
}
