/*
 * Exercises the error callbacks the services share. A missing or wrong session token ends in
 * onUnauthorized, a not-found reply in an error carrying "404", a reply slower than the read
 * timeout in onTimeout, an unreachable server in onNetworkError, and a 204 without a body in
 * onOtherError. Several services are tried per case, so both ways of sending the session token are
 * covered. Two tests change process-wide state: the read timeout of the shared OkHttp client,
 * reached by reflection, and ApiConstants.baseUrl, pointed at a local server that answers every
 * request with an empty 204.
 */
package com.fensavio.app.model.api;

import static org.junit.Assert.assertEquals;

import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.ApiConstants;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Calls;
import com.squareup.okhttp.OkHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;

/** The error paths the services share: 401, 404, timeout, no network, a 204 without a body. */
@RunWith(RobolectricTestRunner.class)
public class ServiceErrorsTest {

    @Rule
    public final AppRule app = new AppRule();

    private final Calls calls = new Calls();

    @Test
    public void aCallWithoutASessionIsUnauthorized() {
        // the token travels as an argument here ...
        new CardsApiFetcher().fetchCards(calls.of(CardsRepository.CardsFetcher.CardsListener.class));
        assertEquals("onUnauthorized", calls.next(app));
        // ... and is added by the client here
        new DefaultCardService().setDefaultCard("cc_1", calls.of(CardsRepository.DefaultCardContract.DefaultCardCallback.class));
        assertEquals("onUnauthorized", calls.next(app));
    }

    @Test
    public void aCallWithAWrongSessionTokenIsUnauthorized() {
        app.signIn("ann@example.com");
        // Overwrites the stored token with one the server never issued, so the calls go out with a
        // wrong token rather than none.
        SessionStore.getInstance().setSessionToken("0123456789abcdef");
        new TripIdsFetcher().fetchTripIds(calls.of(TripIdsFetcher.TripIdsListener.class));
        assertEquals("onUnauthorized", calls.next(app));
        // The call is refused on its session alone, so the taxi id and card id given here need not
        // exist.
        new BookingService().createBooking("101:Saloon", "immediate", null, Steps.location(Steps.LAT, Steps.LNG), null,
                "cc_1", calls.of(BookingService.BookingListener.class));
        assertEquals("onUnauthorized", calls.next(app));
    }

    @Test
    public void aNotFoundReplyIsReportedAs404() {
        // No sign-in is needed; this query is answered with 404, which reaches onAirlinesError as
        // the string "404".
        new AirlineSearchService().searchAirlines("no such airline", calls.of(CardsRepository.AirlineLookup.Callback.class));
        assertEquals("onAirlinesError", calls.next(app));
        assertEquals("404", calls.arg(0));
    }

    @Test
    public void aReplySlowerThanTheReadTimeoutIsATimeout() throws Exception {
        // the client's 20 s read timeout, shortened here only to keep the test short
        setReadTimeout(300);
        app.server.addAccount("Ann", "Lee", "ann@example.com", "secret123", "GB", "7700900123");
        // Holding the login reply back for 2000 ms, well past the 300 ms timeout, makes OkHttp
        // give up reading first.
        app.server.setDelay("/api/login", 2000);
        new LoginService().login("ann@example.com", "secret123", calls.of(LoginService.LoginListener.class));
        assertEquals("onTimeout", calls.next(app));
    }

    @Test
    public void aServerOutOfReachIsANetworkError() {
        app.signIn("ann@example.com");
        // Stopping the server after sign-in makes the connection itself fail, which is reported
        // apart from any HTTP error.
        app.server.stop();
        new CardsApiFetcher().fetchCards(calls.of(CardsRepository.CardsFetcher.CardsListener.class));
        assertEquals("onNetworkError", calls.next(app));
    }

    @Test
    public void a204WithoutABodyEndsInAnErrorCallback() throws Exception {
        // Port 0 lets the system choose a free port, read back from getAddress when the base URL
        // is built.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 sends no body at all, so the services receive a 204 with nothing to
            // parse.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        empty.start();
        try {
            // From here on, every service call goes to this local server instead of the test
            // server.
            ApiConstants.baseUrl = "http://127.0.0.1:" + empty.getAddress().getPort();
            new LoginService().login("ann@example.com", "secret123", calls.of(LoginService.LoginListener.class));
            assertEquals("onOtherError", calls.next(app));
            new CardsApiFetcher().fetchCards(calls.of(CardsRepository.CardsFetcher.CardsListener.class));
            assertEquals("onOtherError", calls.next(app));
        } finally {
            // Stops the server even when an assertion fails, so its port does not stay bound.
            empty.stop(0);
        }
    }

    /** Sets the read timeout of the app's one OkHttp client. */
    private static void setReadTimeout(long ms) throws Exception {
        // The rest template is a Retrofit interface proxy. Its invocation handler is an inner
        // class of RestAdapter, so its this$0 field holds the adapter.
        Object handler = Proxy.getInvocationHandler(ApiClient.getInstance().getRestTemplate());
        Field adapter = handler.getClass().getDeclaredField("this$0");
        adapter.setAccessible(true);
        // The adapter's client provider hands out the OkClient, which keeps the OkHttpClient in
        // its client field. The timeout is set on that client, so it applies to every later call.
        Field provider = RestAdapter.class.getDeclaredField("clientProvider");
        provider.setAccessible(true);
        OkClient client = (OkClient) ((Client.Provider) provider.get(adapter.get(handler))).get();
        Field okHttpClient = OkClient.class.getDeclaredField("client");
        okHttpClient.setAccessible(true);
        ((OkHttpClient) okHttpClient.get(client)).setReadTimeout(ms, TimeUnit.MILLISECONDS);
    }
}
