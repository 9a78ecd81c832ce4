/*
 * Covers what any screen does with the session that SessionService polls from the test server. The
 * live indicator appears and opens the trip, a finished unrated trip opens RatingActivity, and an
 * unreachable server shows a snackbar. Local broadcasts for unauthorised and forbidden replies are
 * sent by hand, as UserManager would send them. Most tests book or sign in first, build a screen,
 * then wait on the looper for the poll's effect. The last test shows that trip broadcasts arriving
 * after the service disconnects start nothing.
 */
package com.fensavio.app.presentation.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.network.ApiConstants;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.booking.BookingScreen;
import com.fensavio.app.presentation.licence.LicenceActivity;
import com.fensavio.app.presentation.rating.RatingActivity;
import com.fensavio.app.presentation.splash.SplashActivity;
import com.fensavio.app.presentation.trip.TripActivity;
import com.fensavio.app.service.SessionService;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Trips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

/**
 * What every screen does with the session the SessionService polls in the background: the live-trip
 * indicator, the rating prompt for a finished trip, and the error broadcasts turned into a snackbar, the
 * auto-logout dialog, a hidden indicator or (on the booking screen) the account-blocked alert. The screen here is
 * mostly the licences screen, a plain BaseActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionPollingTest {

    /**
     * Milliseconds in an hour, used to move the test server's clock.
     */
    private static final long HOURS = 60 * 60 * 1000L;

    @Rule
    public final AppRule app = new AppRule();

    private final Trips trips = new Trips(app);

    @Test
    public void aLiveTripShowsTheIndicatorWhoseTapOpensTheTrip() {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        TripDetails trip = trips.bookNow("ann@example.com");

        Activity screen = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        View indicator = screen.findViewById(R.id.live_indicator);
        // The indicator stays hidden until the first poll reports the live trip, hence the wait.
        app.waitUntil(() -> indicator.getVisibility() == View.VISIBLE);
        assertTrue(AppRule.visibleTexts(screen).contains(screen.getString(R.string.live_indicator_label_one)));

        indicator.findViewById(R.id.ll_live_indicator_interaction_container).performClick();
        // The tap starts TripActivity carrying the live trip as a parcelable extra under the key
        // read below.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(TripActivity.class.getName(), opened.getComponent().getClassName());
        TripDetails shown = opened.getParcelableExtra("com.fensavio.app.presentation.trip.tripDetails");
        assertEquals(trip.getTripId(), shown.getTripId());
    }

    @Test
    public void aCancelledTripLeavesTheBookingScreensIndicatorWhoseTapOpensTheTripStillLive() {
        TripDetails cancelled = trips.bookNow("ann@example.com");
        // A second immediate trip with the same places and card makes two live trips, so the label
        // is formatted with 2.
        TripDetails live = trips.book(Trips.CAPITAL_SALOON, "immediate", null, cancelled.getFromLocation(),
                cancelled.getToLocation(), cancelled.getPaymentCard().getId());
        BookingActivity booking = BookingScreen.open(app, Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        app.waitUntil(() -> AppRule.visibleTexts(booking).contains(booking.getString(R.string.live_indicator_label, 2)));

        trips.cancel(cancelled.getTripId());
        // After the cancel, the next poll leaves one live trip, and the label switches to the
        // single-trip text.
        app.waitUntil(() -> AppRule.visibleTexts(booking).contains(booking.getString(R.string.live_indicator_label_one)));
        booking.findViewById(R.id.ll_live_indicator_interaction_container).performClick();
        Intent opened = shadowOf(booking).getNextStartedActivity();
        assertEquals(TripActivity.class.getName(), opened.getComponent().getClassName());
        TripDetails shown = opened.getParcelableExtra("com.fensavio.app.presentation.trip.tripDetails");
        // The tap must open the trip still live, not the cancelled one.
        assertEquals(live.getTripId(), shown.getTripId());
    }

    @Test
    public void aFinishedTripWithoutRatingOpensTheRatingScreen() {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        TripDetails trip = trips.bookNow("ann@example.com");
        // Three hours on the server clock leave the trip finished and unrated, which the status
        // check below confirms as completed.
        app.server.advanceTime(3 * HOURS);

        Activity screen = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        // peek leaves the intent queued; get then takes it for the checks.
        app.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), opened.getComponent().getClassName());
        TripDetails rated = opened.getParcelableExtra("trip::details");
        assertEquals(trip.getTripId(), rated.getTripId());
        assertEquals("completed", rated.getStatus());
    }

    @Test
    public void aPollThatCannotReachTheServerShowsTheGenericErrorSnackbar() throws IOException {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        app.signIn("ann@example.com");
        // Binding port 0 lets the system pick a free loopback port. Closing the socket makes
        // connections to that port refused, so every poll fails to reach the server.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // baseUrl is a static field, so every API call made after this line goes to the closed
        // port.
        ApiConstants.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();

        Activity screen = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        String error = screen.getString(R.string.base_generic_error);
        app.waitUntil(() -> AppRule.visibleTexts(screen).contains(error));
    }

    @Test
    public void anUnauthorisedReplySignsOutBehindTheAutoLogoutDialog() {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        app.signIn("ann@example.com");
        // Invite-only is set so that dismissing the logout dialog must return to SplashActivity.
        SessionStore.getInstance().setInviteOnly(true);
        Activity screen = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        app.idleFor(500);

        // as UserManager sends it when the server refuses the session
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("action::unauthorised"));
        // The broadcast is handled asynchronously; the cleared session token marks that sign-out
        // has happened.
        app.waitUntil(() -> SessionStore.getInstance().getSessionToken() == null);

        // The dialog must already be showing once sign-out has happened, before the user acts on
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.alert_auto_logged_out_body),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(SessionStore.getInstance().isAuthorised());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The short idle lets the start of SplashActivity run after the positive tap.
        app.idleFor(100);
        // an invite-only app goes back to the start
        assertEquals(SplashActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aForbiddenReplyHidesTheLiveIndicator() {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        trips.bookNow("ann@example.com");
        Activity screen = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        View indicator = screen.findViewById(R.id.live_indicator);
        app.waitUntil(() -> indicator.getVisibility() == View.VISIBLE);

        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("action::forbidden"));
        // The indicator goes GONE on the forbidden broadcast alone, with no further poll.
        app.idleFor(100);
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void aForbiddenReplyTellsTheBookingScreenTheAccountIsBlocked() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, BookingScreen.LAT, BookingScreen.LNG);
        // Half a second of idle lets the booking screen settle before the broadcast.
        app.idleFor(500);

        // as UserManager sends it when the server refuses a blocked account
        LocalBroadcastManager.getInstance(booking).sendBroadcast(new Intent("action::forbidden"));
        app.idleFor(100);
        // dialogTexts gathers the texts of shown dialogs; the account-issue title must be among
        // them.
        assertTrue(BookingScreen.dialogTexts().contains(booking.getString(R.string.account_issue_title)));
    }

    @Test
    public void tripBroadcastsAreIgnoredOnceTheSessionServiceIsLost() {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        TripDetails trip = trips.bookNow("ann@example.com");
        app.server.advanceTime(3 * HOURS);
        LicenceActivity screen = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        // getNextStartedActivity consumes the rating screen's start, so the queue is empty before
        // the broadcast.
        app.waitUntil(() -> shadowOf(screen).getNextStartedActivity() != null);

        // the service's process went away
        screen.onServiceDisconnected(new ComponentName(screen, SessionService.class));
        ArrayList<TripDetails> unrated = new ArrayList<>();
        unrated.add(trip);
        // An unrated-trips broadcast that was still handled would start the rating screen;
        // assertNull shows nothing was started.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("Constants.IntentFilters.ActionUnratedTrips")
                .putParcelableArrayListExtra("Constants.Extras.UnratedTrips", unrated));
        app.idleFor(100);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
