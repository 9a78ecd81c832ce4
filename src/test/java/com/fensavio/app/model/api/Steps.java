/*
 * Setup steps shared by the service tests, each done through the app's own services rather than by
 * writing to the server. Each step makes its own Calls, waits for the success callback it expects
 * and fails the test through assertEquals otherwise, so a caller can rely on its result. The steps
 * build on one another: addCard tokenizes through cardToken, and book picks its vehicle through
 * firstCar, which runs the server's two-round vehicle search.
 */
package com.fensavio.app.model.api;

import static org.junit.Assert.assertEquals;

import com.fensavio.app.model.data.domain.CarDetails;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.CarType;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Calls;
import com.google.gson.Gson;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.List;

/** The steps several service tests start from, each made through the app's own services. */
final class Steps {

    /** Near Waterloo, London: covered by the stand-in's London suppliers. */
    static final double LAT = 51.5033;
    static final double LNG = -0.1196;

    private Steps() {
    }

    /** A position as the app gets it from the backend (only the coordinates). */
    static Location location(double latitude, double longitude) {
        // Built through Gson, so the Location has only the two fields a server reply would set and
        // every other field keeps its default.
        return new Gson().fromJson("{\"latitude\":" + latitude + ",\"longitude\":" + longitude + "}", Location.class);
    }

    /** A Stripe token for the card number, from stripe-android through CardTokenizer. */
    static Token cardToken(AppRule app, String number) {
        Calls calls = new Calls();
        // Expiry 12/2030 and CVC 123 are fixed; the key is the one the test server hands out, so
        // Stripe accepts the card.
        new CardTokenizer().tokenize(app.server.getStripeKey(), new Card(number, 12, 2030, "123"),
                calls.of(CardTokenizer.TokenResultCallback.class));
        assertEquals("onSuccess", calls.next(app));
        return calls.arg(0);
    }

    /** Adds a card to the signed-in account and returns its id. */
    static String addCard(AppRule app, String number) {
        Calls calls = new Calls();
        new AddCardService().addCard2(cardToken(app, number), calls.of(AddCardService.AddCardCallback.class));
        assertEquals("onCardsLoaded", calls.next(app));
        List<CardDetails> cards = calls.arg(0);
        // Takes the last card in the returned list as the new one, which holds as long as the
        // server appends new cards.
        return cards.get(cards.size() - 1).getId();
    }

    /** The first vehicle offered at the pickup, once the stand-in has prepared the search. */
    static CarDetails firstCar(AppRule app, Location pickup) {
        Calls calls = new Calls();
        VehicleSearchService service = new VehicleSearchService();
        VehicleSearchService.VehicleSearchCallback callback = calls.of(VehicleSearchService.VehicleSearchCallback.class);
        service.searchVehicles(pickup, null, null, callback);
        // The first search only starts the work and answers onPending with a wait in milliseconds.
        assertEquals("onPending", calls.next(app));
        // Advancing the server's clock by that wait makes the same search, repeated, return the
        // car types.
        app.server.advanceTime((Long) calls.arg(0));
        service.searchVehicles(pickup, null, null, callback);
        assertEquals("onSuccess", calls.next(app));
        List<CarType> carTypes = calls.arg(0);
        return carTypes.get(0).getCarDetails().get(0);
    }

    /** Books the first vehicle at the pickup now, paid with the card, and returns the trip. */
    static TripDetails book(AppRule app, Location pickup, String cardId) {
        Calls calls = new Calls();
        // An immediate booking for the first vehicle found, paid with the given card id.
        new BookingService().createBooking(firstCar(app, pickup).getTaxiId(), "immediate", null, pickup, null, cardId,
                calls.of(BookingService.BookingListener.class));
        assertEquals("onBookingCreated", calls.next(app));
        return calls.arg(0);
    }
}
