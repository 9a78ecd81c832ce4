/*
 * Stand-in for the ad-attribution (marketing) tracker SDK the screens report to: an ad service
 * that can't be had here. It sends nothing anywhere; it keeps the ids its session was started
 * with and, in order, the events it is given, so the app runs and a run can read them back.
 */
package com.fensavio.app.model.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MarketingTracker {

    /**
     * Both ids are null until startSession runs. Each later call overwrites them and records
     * another "Session" event, so only the newest ids are kept.
     */
    private static String advertiserId;
    private static String conversionKey;

    /**
     * Each entry is the event name followed by its values, e.g. "Ride [42, GBP, 12.5, 3]".
     */
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private MarketingTracker() {
    }

    public static void startSession(Context context, String advertiserId, String conversionKey) {
        MarketingTracker.advertiserId = advertiserId;
        MarketingTracker.conversionKey = conversionKey;
        track("Session");
    }

    public static void trackCreateAccountStart() {
        track("Create Account Start");
    }

    public static void trackCreateAccountCompleted() {
        track("Create Account Completed");
    }

    public static void trackAddCreditCard() {
        track("Add Credit Card");
    }

    /**
     * The flag is boxed into the values array, so trackSearch(false) records "Search [false]".
     */
    public static void trackSearch(boolean search) {
        track("Search", search);
    }

    public static void trackCarRequested(String supplierName) {
        track("Car Requested", supplierName);
    }

    public static void trackCancelConfirmation(String tripId) {
        track("Cancel Confirmation", tripId);
    }

    public static void trackPromoCodeAdded(String code) {
        track("Promo Code Added", code);
    }

    public static void trackFreeRidesShare() {
        track("Free Rides Share");
    }

    /**
     * quote may be null, in which case "null" is printed inside the brackets.
     */
    public static void trackRide(String tripId, String currencyCode, Double quote, int tripCount) {
        track("Ride", tripId, currencyCode, quote, tripCount);
    }

    /**
     * With no values only the bare name is stored, e.g. "Free Rides Share". Otherwise a space and
     * the list form of the values follow. A single null argument still counts as one value, so
     * trackCarRequested(null) stores "Car Requested [null]".
     */
    private static void track(String event, Object... values) {
        events.add(values.length == 0 ? event : event + " " + Arrays.asList(values));
    }

    public static String getAdvertiserId() {
        return advertiserId;
    }

    public static String getConversionKey() {
        return conversionKey;
    }

    /**
     * @return a copy of the events tracked so far, oldest first
     */
    public static List<String> getEvents() {
        // The copy is taken under the list's own lock, so adds from other threads wait until the
        // snapshot is done. Callers can change the returned list without touching the log.
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
