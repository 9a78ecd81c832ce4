package com.fensavio.app.testing;

import static org.junit.Assert.assertEquals;

import com.fensavio.app.model.api.AddCardService;
import com.fensavio.app.model.api.BookingService;
import com.fensavio.app.model.api.CancelUseCaseImpl;
import com.fensavio.app.model.api.CardTokenizer;
import com.fensavio.app.model.api.CardsRepository;
import com.fensavio.app.model.api.ReverseGeocodeService;
import com.fensavio.app.model.api.TripHistoryFetcher;
import com.fensavio.app.model.api.UpcomingTripsFetcher;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.dto.response.ReverseGeocodeResponse;
import com.fensavio.app.util.DateUtils;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

/**
 * Books trips on the backend stand-in through the app's own services, as the booking screen does: a card
 * through Stripe and AddCardService, the pickup and drop-off through ReverseGeocodeService, the booking
 * through BookingService.
 */
public final class Trips {

    public static final double[] KINGS_CROSS = {51.5308, -0.1238};
    public static final double[] BRITISH_MUSEUM = {51.5194, -0.1270};
    /** Capital Cars' saloon: its supplier base is at King's Cross. */
    public static final String CAPITAL_SALOON = "101:Saloon";

    private final AppRule app;

    public Trips(AppRule app) {
        this.app = app;
    }

    /** Loads the app's configuration, as the splash screen does before any trip is shown. */
    public void loadConfig() {
        ConfigManager.getInstance().load("en_GB", null);
        app.waitUntil(() -> ConfigManager.getInstance().getConfig() != null);
    }

    /** Signs in, adds a card and books an immediate trip from King's Cross to the British Museum. */
    public TripDetails bookNow(String email) {
        app.givePosition(KINGS_CROSS[0], KINGS_CROSS[1]);
        app.signIn(email);
        String card = addCard();
        return book(CAPITAL_SALOON, "immediate", null, place(KINGS_CROSS), place(BRITISH_MUSEUM), card);
    }

    public String addCard() {
        return addCard("4242424242424242");
    }

    /** Adds the card with this number (expiring 12/2035) to the signed-in account; returns its id. */
    public String addCard(String number) {
        Token token = (Token) await(CardTokenizer.TokenResultCallback.class, "onSuccess",
                callback -> new CardTokenizer().tokenize(app.server.getStripeKey(),
                        new Card(number, 12, 2035, "123"), callback));
        @SuppressWarnings("unchecked")
        List<CardDetails> cards = (List<CardDetails>) await(AddCardService.AddCardCallback.class, "onCardsLoaded",
                callback -> new AddCardService().addCard2(token, callback));
        return cards.get(cards.size() - 1).getId();
    }

    public Location place(double[] position) {
        ReverseGeocodeResponse response = (ReverseGeocodeResponse) await(
                ReverseGeocodeService.ReverseGeocodeCallback.class, "onSuccess",
                callback -> new ReverseGeocodeService().reverseGeocode2(position[0], position[1], callback));
        return response.getLocation();
    }

    /** Books a trip three hours ahead, with the date as the booking screen writes it. */
    public TripDetails bookLater(String taxiId, Location from, Location to, String cardId) {
        return book(taxiId, "future", DateUtils.formatIsoDate(new Date(app.server.now() + 3 * 3600000)), from, to,
                cardId);
    }

    public TripDetails book(String taxiId, String type, String date, Location from, Location to, String cardId) {
        return (TripDetails) await(BookingService.BookingListener.class, "onBookingCreated",
                listener -> new BookingService().createBooking(taxiId, type, date, from, to, cardId, listener));
    }

    /** Cancels the trip on the server, through the service the trip screen cancels with. */
    public TripDetails cancel(String tripId) {
        return (TripDetails) await(CardsRepository.CancelUseCase.CancelCallback.class, "onCancelled",
                callback -> new CancelUseCaseImpl().cancelTrip(tripId, callback));
    }

    /** The trip as the server has it now, through the fetcher the session polls with. */
    public TripDetails fetch(String tripId) {
        @SuppressWarnings("unchecked")
        List<TripDetails> trips = (List<TripDetails>) await(UpcomingTripsFetcher.UpcomingTripsListener.class,
                "onTripsLoaded", listener -> new UpcomingTripsFetcher().fetchUpcomingTrips(
                        Collections.singletonList(tripId), listener));
        return trips.get(0);
    }

    /** The account's past trips as the server has them, through the history fetcher. */
    @SuppressWarnings("unchecked")
    public List<TripDetails> history() {
        return (List<TripDetails>) await(TripHistoryFetcher.TripHistoryListener.class, "onTripHistoryLoaded",
                listener -> new TripHistoryFetcher().fetchTripHistory(listener));
    }

    /** Calls the service with a listener and waits for its answer, which must come through the given method. */
    public <T> Object await(Class<T> listenerType, String expected, Consumer<T> call) {
        Object[][] answer = new Object[1][];
        T listener = listenerType.cast(Proxy.newProxyInstance(listenerType.getClassLoader(),
                new Class<?>[]{listenerType}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                    }
                    Object[] call1 = new Object[(args == null ? 0 : args.length) + 1];
                    call1[0] = method.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, call1, 1, args.length);
                    }
                    answer[0] = call1;
                    return null;
                }));
        call.accept(listener);
        app.waitUntil(() -> answer[0] != null);
        assertEquals(Arrays.toString(answer[0]), expected, answer[0][0]);
        return answer[0][1];
    }
}
