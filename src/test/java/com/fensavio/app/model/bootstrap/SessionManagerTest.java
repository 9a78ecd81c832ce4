/*
 * Drives the bound SessionService against the test server and captures the local broadcasts it
 * sends, checking which action and trip list each one carries. Each test books or signs in through
 * AppRule and Trips, registers a receiver with listen() before the session starts, then waits on
 * the received list. The server clock is moved forward to turn a booked trip into a finished one.
 * One test points the API at a local HttpServer whose every reply reports a failure. The
 * SessionStore and SessionManager singletons are read afterwards to check authorisation and
 * polling state.
 */
package com.fensavio.app.model.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.fensavio.app.model.api.CardsRepository;
import com.fensavio.app.model.api.TripRatingClient;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.network.ApiConstants;
import com.fensavio.app.service.SessionService;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Calls;
import com.fensavio.app.testing.Trips;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Session polling through the bound SessionService: trip ids, then the trips themselves, and the local
 * broadcasts the screens receive.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    /**
     * Action names the receiver registers for; the session's broadcasts are told apart by these,
     * and each carries its trip list under a matching extra key.
     */
    private static final String UPCOMING = "Constants.IntentFilters.ActionUpcomingTrips";
    private static final String UNRATED = "Constants.IntentFilters.ActionUnratedTrips";
    /**
     * Milliseconds in an hour, used to move the server clock: 3 * HOURS is 10,800,000 ms.
     */
    private static final long HOURS = 60 * 60 * 1000L;

    @Rule
    public final AppRule app = new AppRule();

    private final Trips trips = new Trips(app);
    /**
     * Filled by the receiver from listen(); a copy-on-write list lets the waitUntil predicates and
     * the loop over it read while further broadcasts may still be added.
     */
    private final List<Intent> received = new CopyOnWriteArrayList<>();

    @Test
    public void tripIdsThenTripsArePolledAndTheUpcomingTripsBroadcast() {
        TripDetails booked = trips.bookNow("ann@example.com");
        // Registered before the session starts so that the first broadcast is not missed.
        listen();

        boundSession().startSession();

        app.waitUntil(() -> !received.isEmpty());
        assertEquals(UPCOMING, received.get(0).getAction());
        List<TripDetails> upcoming = trips(received.get(0), "Constants.Extras.UpcomingTrips");
        assertEquals(1, upcoming.size());
        assertEquals(booked.getTripId(), upcoming.get(0).getTripId());
        assertEquals("requested", upcoming.get(0).getStatus());
    }

    @Test
    public void aFinishedTripWithoutRatingIsBroadcastForRating() {
        TripDetails booked = trips.bookNow("ann@example.com");
        // Three hours on the server clock leave the booked trip over, so the poll reports it as
        // completed and unrated rather than upcoming.
        app.server.advanceTime(3 * HOURS);
        listen();

        boundSession().startSession();

        app.waitUntil(() -> !received.isEmpty());
        assertEquals(UNRATED, received.get(0).getAction());
        List<TripDetails> unrated = trips(received.get(0), "Constants.Extras.UnratedTrips");
        assertEquals(booked.getTripId(), unrated.get(0).getTripId());
        assertEquals("completed", unrated.get(0).getStatus());
    }

    @Test
    public void pollingStopsAndTripIdsAreFetchedAgainOnceNoTripIsLeft() {
        TripDetails booked = trips.bookNow("ann@example.com");
        app.server.advanceTime(3 * HOURS);
        Calls rating = new Calls();
        new TripRatingClient().rateTrip2(booked.getTripId(), 5, "Fine",
                rating.of(CardsRepository.RatingService.RatingCallback.class));
        // Waiting for the rating callback makes sure the server holds the rating before polling
        // starts.
        rating.await(app, "onBookAgain");
        listen();

        // the trip screen asks for its trip, which is over and rated by now
        boundSession().setSessionToken(booked.getTripId());

        // the poll finds nothing left: an empty list, polling stops, the ids are fetched again (none)
        app.waitUntil(() -> received.size() == 2);
        // Both broadcasts, the one from the emptied poll and the one from fetching the ids again,
        // must be upcoming-trips broadcasts with an empty list.
        for (Intent intent : received) {
            assertEquals(UPCOMING, intent.getAction());
            assertEquals(Collections.emptyList(), trips(intent, "Constants.Extras.UpcomingTrips"));
        }
    }

    @Test
    public void aFailedTripIdFetchIsRetriedAndDoesNotSignTheUserOut() throws IOException {
        String token = app.signIn("ann@example.com");
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free loopback port, which is read back through
        // getAddress().
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path is recorded and answered with HTTP 200 and a JSON body reporting failure with
        // error number 503, so the failure is carried in the body rather than in the status.
        busy.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            byte[] body = "{\"success\":false,\"error_number\":\"503\",\"error_message\":\"Busy\"}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        busy.start();
        try {
            // Points the API at the local server for all later requests.
            ApiConstants.baseUrl = "http://127.0.0.1:" + busy.getAddress().getPort();

            boundSession().startSession();

            // A second checkSession request shows that the failed fetch was retried.
            app.waitUntil(() -> Collections.frequency(asked, "/api/checkSession") >= 2);
        } finally {
            // Stopped in finally so that the server thread does not outlive a failing wait.
            busy.stop(0);
        }
        // The failure leaves the stored session untouched: it is still authorised, with the token
        // from sign-in.
        assertTrue(SessionStore.getInstance().isAuthorised());
        assertEquals(token, SessionStore.getInstance().getSessionToken());
    }

    @Test
    public void anUnauthorisedReplySuspendsPolling() {
        TripDetails booked = trips.bookNow("ann@example.com");
        listen();
        SessionService session = boundSession();
        session.startSession();
        app.waitUntil(() -> !received.isEmpty());
        SessionManager manager = SessionManager.getInstance();
        assertTrue(manager.isPolling());

        // Replacing the stored token makes the next request unauthorised; polling is expected to
        // stop while isAuthorised stays true.
        SessionStore.getInstance().setSessionToken("expired");
        session.setSessionToken(booked.getTripId());

        app.waitUntil(() -> !manager.isPolling());
        assertTrue(SessionStore.getInstance().isAuthorised());
    }

    /** The session service as a screen has it once bound. */
    private SessionService boundSession() {
        // Robolectric creates the service and runs onCreate; onBind then sets it up as a binding
        // screen would.
        SessionService service = Robolectric.buildService(SessionService.class).create().get();
        service.onBind(new Intent(app.app(), SessionService.class));
        return service;
    }

    private void listen() {
        IntentFilter filter = new IntentFilter(UPCOMING);
        filter.addAction(UNRATED);
        LocalBroadcastManager.getInstance(app.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /** The trip list extra, read as BaseActivity reads it. */
    private static List<TripDetails> trips(Intent intent, String extra) {
        // Gives null when the extra is absent, which makes the size and equality checks in the
        // tests fail.
        ArrayList<TripDetails> list = intent.getParcelableArrayListExtra(extra);
        return list;
    }
}
