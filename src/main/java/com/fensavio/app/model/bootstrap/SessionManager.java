/*
 * Keeps the signed-in user's trip list current by chaining two fetches and a poller. fetchTripIds
 * or fetchTrip loads the trip ids, and onTripIdsLoaded merges them, then resumes and fires the
 * DelayedTrigger. onTriggered then requests the upcoming trips for those ids. onTripsLoaded sorts
 * the results by booking status and broadcasts either the unrated completed trips or the current
 * list; it then reschedules the poller or, when the list is empty, suspends it and starts again
 * from the id fetch. Error callbacks become local broadcasts, and logout clears the session state
 * held in SessionStore and UserManager.
 */
package com.fensavio.app.model.bootstrap;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.fensavio.app.application.FensavioApplication;
import com.fensavio.app.model.api.LogoutService;
import com.fensavio.app.model.api.TripIdsFetcher;
import com.fensavio.app.model.api.UpcomingTripsFetcher;
import com.fensavio.app.model.data.domain.BookingStatusMapper;
import com.fensavio.app.model.data.domain.PromotionCode;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.notifications.NotificationHelper;
import com.fensavio.app.util.DelayedTrigger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager implements DelayedTrigger.Listener,
        TripIdsFetcher.TripIdsListener,
        UpcomingTripsFetcher.UpcomingTripsListener,
        LogoutService.LogoutCallback {

    /* Constants */
    private static final String TAG = SessionManager.class.getSimpleName();
    /**
     * Created when the class loads. A Handler built with no arguments posts to the looper of the
     * thread that creates it, and only onTripIdsFailed uses it, for delayed retries.
     */
    private static final Handler mainHandler = new Handler();

    /* Singleton Instance */
    private static SessionManager instance = null;

    /* Variables */
    private List<String> tripIds = new ArrayList<>();
    /**
     * Replaced with a new list on each onTripsLoaded, and that list is the one put in the
     * upcoming-trips broadcast.
     */
    private ArrayList<TripDetails> trips;

    /**
     * Id from fetchTrip that is appended to tripIds. onTripsLoaded clears it when any trip arrives
     * as COMPLETED, CANCELLED, FAILED or DECLINED.
     */
    private String pendingTrip;
    /**
     * Set by onTripsLoaded when a trip ends as COMPLETED, CANCELLED, FAILED or DECLINED. The next
     * onTripIdsLoaded then reloads all user data and resets it.
     */
    private boolean forceRefresh = false;
    /**
     * Last seen status per trip id. It is written for ACCEPTED and REQUESTED trips and moved to
     * POB only from "requested". ConcurrentHashMap rejects null keys and values, so a trip with a
     * null id or status throws in put.
     */
    private Map<String, String> tripStatuses = new ConcurrentHashMap<>();


    /* Dependencies */
    private Context context = FensavioApplication.getInstance().getApplicationContext();

    private TripIdsFetcher tripIdsFetcher = new TripIdsFetcher();
    private UpcomingTripsFetcher upcomingTripsFetcher = new UpcomingTripsFetcher();
    private UserManager userManager = UserManager.getInstance();
    private SessionStore sessionStore = SessionStore.getInstance();
    /**
     * Calls made through it report back to onSuccess or onError, and both of those end in logout.
     */
    private LogoutService journeyHistoryFetcher = new LogoutService();

    private DelayedTrigger poller;

    /**
     * The poller starts suspended, and nothing polls until onTripIdsLoaded resumes it.
     */
    private SessionManager() {
        poller = new DelayedTrigger();
        poller.setListener(this);

        stopPolling();
    }

    /**
     * Lazily creates the single instance on the first call. The field initialisers run then, so
     * that call also creates the UserManager and SessionStore instances.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            Log.i(TAG, "Initialising Session Manager");
            instance = new SessionManager();
        }

        return instance;
    }

    /**
     * Linear scan using TextUtils.equals, which treats two nulls as equal, so the lookup also
     * works for null ids.
     */
    private static boolean containsTrip(List<String> tripIds, String tripId) {
        for (String s : tripIds) {
            if (TextUtils.equals(s, tripId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Results come back to onTripIdsLoaded or to one of the error callbacks below.
     */
    public void fetchTripIds() {
        tripIdsFetcher.fetchTripIds(this);
    }

    /**
     * Stored before the fetch so onTripIdsLoaded can append it. A second call replaces the
     * earlier id.
     */
    public void fetchTrip(String trip) {
        pendingTrip = trip;
        tripIdsFetcher.fetchTripIds(this);
    }

    /**
     * Passes the merged id list. Results arrive in onTripsLoaded or onUpcomingTripsFailed.
     */
    private void fetchUpcomingTrips() {
        upcomingTripsFetcher.fetchUpcomingTrips(tripIds, this);
    }

    @Override
    public void onTriggered() {
        // Runs each time the poller fires. Without ids or without an authorised session it
        // broadcasts an empty upcoming list instead of fetching, and nothing in that branch
        // schedules another poll.
        if (!tripIds.isEmpty() && sessionStore.isAuthorised()) {
            fetchUpcomingTrips();
        } else {
            Intent upcomingTrips = new Intent("Constants.IntentFilters.ActionUpcomingTrips");
            upcomingTrips.putExtra("Constants.Extras.UpcomingTrips", new ArrayList<TripDetails>());
            LocalBroadcastManager.getInstance(context).sendBroadcast(upcomingTrips);
        }
    }

    /* Trip Ids Events */

    @Override
    public void onTripIdsLoaded(List<String> historicIds, List<String> completedIds, List<String> upcomingIds, PromotionCode promotion) {
        // UserManager fetches only the parts of its cache that are still empty, and only while the
        // session is authorised.
        userManager.refreshUserData();

        // The reset broadcast goes out once; writing false afterwards stops it repeating on the
        // next id load.
        if (sessionStore.isFraudulent()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action::account::reset"));
            sessionStore.setFraudulent(false);
        }

        // reloadUserData clears the cache first, so profile, cards and history are all fetched
        // again.
        if (forceRefresh) {
            Log.e(TAG, "Forced Data Refresh");
            userManager.reloadUserData();
            forceRefresh = false;
        }

        // Rebuilt from scratch each time, in the order upcoming, historic, completed. Ids that
        // appear in more than one list are kept once per list; only pendingTrip is checked for
        // duplicates.
        tripIds.clear();
        tripIds.addAll(upcomingIds);
        tripIds.addAll(historicIds);
        tripIds.addAll(completedIds);

        // Example: ids [a, b] with pendingTrip c give [a, b, c]; with pendingTrip b the list stays
        // [a, b].
        if (pendingTrip != null && !containsTrip(tripIds, pendingTrip)) {
            tripIds.add(pendingTrip);
        }

        // Resumes the poller that the constructor, stopPolling and onUnauthorized suspend, then
        // fires it at once to reach onTriggered.
        poller.setSuspended(false);
        poller.triggerNow();
    }

    @Override
    public void onTripIdsFailed(String errorCode, String message) {
        Log.e(TAG, String.format("[%s]: %s", errorCode, message));

        // Retries the id fetch 1.5 seconds later. Each failure posts another retry, so retries go
        // on until a call ends in a different callback.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchTripIds();
            }
        }, 1500);
    }

    @Override
    public void onUnauthorized() {
        Log.e(TAG, "onUnauthorised");
        // Only suspends polling; the stored session flags are changed only when logout is the
        // caller.
        poller.setSuspended(true);
    }

    /**
     * sendBroadcastSync runs matching receivers before returning, unlike the asynchronous
     * sendBroadcast used by onForbidden.
     */
    @Override
    public void onTimeout() {
        Log.e(TAG, "onTimeoutError");

        Intent timeoutError = new Intent("action::timeout::error");
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(timeoutError);
    }

    @Override
    public void onNetworkError() {
        Log.e(TAG, "onNetworkError");

        Intent networkError = new Intent("action::network::error");
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(networkError);
    }

    @Override
    public void onUnknownError() {
        Log.e(TAG, "onServerError");

        Intent serverError = new Intent("action::server::error");
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(serverError);
    }

    @Override
    public void onOtherError() {
        onUnknownError();
    }

    @Override
    public void onForbidden() {
        Intent forbidden = new Intent("action::forbidden");
        LocalBroadcastManager.getInstance(context).sendBroadcast(forbidden);
    }

    /* Trip Events */

    @Override
    public void onTripsLoaded(ArrayList<TripDetails> trips, long delay) {
        // A fresh list per response, so trips missing from this response drop out of what is
        // broadcast.
        this.trips = new ArrayList<>();
        ArrayList<TripDetails> ratingTrips = new ArrayList<>();

        // Separate trips into rating/non rating trips.
        for (TripDetails trip : trips) {
            // Every status except COMPLETED adds the trip to this.trips. COMPLETED trips without a
            // rating are collected for the rating request instead, and rated ones are dropped.
            BookingStatusMapper.BookingStatus status = BookingStatusMapper.fromApiValue(trip.getStatus());
            switch (status) {
                case ACCEPTED:
                    this.trips.add(trip);
                    tripStatuses.put(trip.getTripId(), trip.getStatus());
                    // Sent synchronously, with the trip as extra, for each ACCEPTED trip in every
                    // response, not only when the status first becomes ACCEPTED.
                    Intent analyticsRide = new Intent("Constants.IntentFilters.ActionTrackRideEvent");
                    analyticsRide.putExtra("Constants.Extras.AnalyticsTrip", trip);
                    LocalBroadcastManager.getInstance(context).sendBroadcastSync(analyticsRide);

                    break;
                case REQUESTED:
                    this.trips.add(trip);
                    tripStatuses.put(trip.getTripId(), trip.getStatus());
                    // No analytics required;
                    break;
                case POB:
                    this.trips.add(trip);

                    String tripStatus = tripStatuses.get(trip.getTripId());
                    // POB is stored only over a stored "requested". Example: a trip last seen as
                    // "accepted", or never seen, keeps its old entry.
                    if (!TextUtils.isEmpty(tripStatus) && TextUtils.equals(tripStatus, "requested")) {
                        Log.e(TAG, trip.getTripId() + " -> " + tripStatus);
                        tripStatuses.put(trip.getTripId(), trip.getStatus());
                    }

                    break;
                case ENROUTE:
                    this.trips.add(trip);
                    // No analytics required;
                    break;
                case ARRIVED:
                    this.trips.add(trip);
                    // No analytics required;
                    break;
                case COMPLETED:
                    pendingTrip = null;
                    // Do not add rating trips to list
                    if (trip.getRating() == null) {
                        ratingTrips.add(trip);
                    }

                    forceRefresh = true;
                    // No analytics required;
                    break;
                case CANCELLED:
                case FAILED:
                case DECLINED:
                    pendingTrip = null;
                    this.trips.add(trip);
                    forceRefresh = true;
                    // No analytics required;
                    break;
                default:
                    this.trips.add(trip);
                    // No analytics required;
                    break;
            }
        }

        // Unrated completed trips take priority. When any exist, only the rating request is
        // broadcast; the upcoming list is not sent and the poller is not rescheduled in this call.
        if(!ratingTrips.isEmpty()) {
            Intent ratingRequest = new Intent("Constants.IntentFilters.ActionUnratedTrips");
            ratingRequest.putExtra("Constants.Extras.UnratedTrips", ratingTrips);

            LocalBroadcastManager.getInstance(context).sendBroadcast(ratingRequest);
        } else {
            Intent upcomingTrips = new Intent("Constants.IntentFilters.ActionUpcomingTrips");
            upcomingTrips.putExtra("Constants.Extras.UpcomingTrips", this.trips);
            LocalBroadcastManager.getInstance(context).sendBroadcast(upcomingTrips);

            // Stop polling and fetch new trip ids when there are no longer any pending bookings
            if (this.trips.size() < 1) {
                stopPolling();

                // If this fetch succeeds, onTripIdsLoaded resumes and fires the poller again.
                fetchTripIds();
            } else {
                // Uses the response's trip list, not this.trips, so a rated COMPLETED trip also
                // counts toward the shorter delay.
                long pollDelay = getPollDelay(trips, delay);
                poller.schedule(pollDelay);
            }
        }
    }

    @Override
    public void onUpcomingTripsFailed(String errorCode, String message) {
        // Retries the upcoming-trips fetch after 30 seconds and leaves the poller's suspended
        // state as it is.
        poller.schedule(30000);
    }

    /**
     * Returns the server delay as soon as any trip is REQUESTED, ENROUTE, ARRIVED, POB, COMPLETED,
     * FAILED, or ACCEPTED and IMMEDIATE; otherwise 30 seconds. Example: [ACCEPTED non-IMMEDIATE,
     * ENROUTE] with delay 5000 returns 5000, while [ACCEPTED non-IMMEDIATE, CANCELLED] returns
     * 30000.
     */
    private static long getPollDelay(List<TripDetails> trips, long delay) {
        for (TripDetails trip : trips) {
            BookingStatusMapper.BookingStatus status = BookingStatusMapper.fromApiValue(trip.getStatus());
            switch (status) {
                case ACCEPTED:
                    // If this is a pre-booked trip increase the delay.
                    if (trip.getTripType() != TripDetails.TripType.IMMEDIATE) {
                        // continue moves on to the next trip, whereas an IMMEDIATE ACCEPTED trip
                        // falls through to the return below.
                        continue;
                    }
                case REQUESTED:
                case ENROUTE:
                case ARRIVED:
                case POB:
                case COMPLETED:
                case FAILED:
                    return delay;
            }

        }

        return (30 * 1000);
    }

    /**
     * True whenever the poller is not suspended, even while no fetch is running.
     */
    public boolean isPolling() {
        return !poller.isSuspended();
    }

    public void stopPolling() {
        poller.setSuspended(true);
    }

    /* Logout */

    public void logout() {
        // Empties every cached profile, card and history field in UserManager.
        if (!userManager.isCacheEmpty()) {
            userManager.clearCache();
        }

        sessionStore.setAuthorised(false);
        // setSessionToken(null) also clears the tokens held in ApiConstants.
        sessionStore.setSessionToken(null);
        sessionStore.setGcmToken(null);
        sessionStore.setFraudulent(false);

        // Suspends the poller so that no further trip fetches start from it.
        onUnauthorized();

        NotificationHelper.getInstance().cancelAll();
    }

    public void fetchJourneyHistory() {
        // The session is marked unauthorised right after the call starts, without waiting for the
        // result. Because onSuccess and onError both end in logout, local state is cleared either
        // way.
        journeyHistoryFetcher.logout2(this);
        sessionStore.setAuthorised(false);
    }

    @Override
    public void onSuccess() {
        logout();
    }

    @Override
    public void onError(String errorCode, String message) {
        Log.e(TAG, String.format(Locale.getDefault(), "%s %s", errorCode, message));

        logout();
    }
}
