/*
 * Opens CancellationPolicyActivity the way a user reaches it from a live trip: TripActivity's
 * cancel button, then the dialog's body text. The tests then read what the WebView was given
 * through loadData. One checks that the show-more menu item swaps a short policy for the full
 * terms and hides itself. The other checks that a supplier without a policy gets the error view in
 * place of the page.
 */
package com.fensavio.app.presentation.cancellation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.trip.TripActivity;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Trips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The supplier's cancellation policy as the live trip's cancel dialog opens it. */
@RunWith(RobolectricTestRunner.class)
public class CancellationPolicyActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    private final Trips trips = new Trips(app);

    @Test
    public void showMoreReplacesThePolicyWithTheSuppliersFullTerms() {
        CancellationPolicyActivity screen = openFromTheTrip(trips.bookNow("ann@example.com"));
        ShadowWebView page = shadowOf((WebView) screen.findViewById(R.id.web_view));
        // The policy arrives asynchronously, so the test waits for the first loadData before
        // checking that the short text lacks the fares section.
        app.waitUntil(() -> page.getLastLoadData() != null);
        assertFalse(page.getLastLoadData().data.contains("Fares"));

        // clickMenuItem dispatches the options item as a tap would; the page is then loaded again
        // with the full terms.
        shadowOf(screen).clickMenuItem(R.id.show_more);
        app.waitUntil(() -> page.getLastLoadData().data.contains("Fares"));
        assertTrue(page.getLastLoadData().data.contains("Saloon: £2.50 plus £1.60 per km"));
        assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.id.show_more).isVisible());
    }

    @Test
    public void aSupplierWithoutAPolicyShowsTheErrorInsteadOfThePage() {
        app.givePosition(51.4700, -0.4543);
        app.signIn("ann@example.com");
        // Booked through trips.book with another supplier key and from the position given above,
        // unlike bookNow's trips, to reach a supplier the server has no policy for.
        TripDetails booked = trips.book("103:Saloon", "immediate", null, trips.place(new double[]{51.4700, -0.4543}),
                trips.place(Trips.KINGS_CROSS), trips.addCard());
        CancellationPolicyActivity screen = openFromTheTrip(booked);

        app.waitUntil(() -> screen.findViewById(R.id.content_error).getVisibility() == View.VISIBLE);
        // The web view is made INVISIBLE rather than GONE, and the spinner is GONE, once the error
        // shows.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.web_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.loading_progress_bar).getVisibility());
    }

    private CancellationPolicyActivity openFromTheTrip(TripDetails trip) {
        // TripActivity is started with the trip in its intent, as the bookings screen would start
        // it.
        TripActivity screen = Robolectric.buildActivity(TripActivity.class,
                TripActivity.TripActivityBuilder.newBuilder().setTripDetails(trip).build(app.app())).setup().get();
        screen.findViewById(R.id.cancel_trip).performClick();
        screen.findViewById(R.id.tv_body).performClick();
        // follow returns the activity that the tap on the dialog body started.
        return app.follow(screen, CancellationPolicyActivity.class);
    }
}
