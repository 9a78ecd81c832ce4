/*
 * Drives the card services against the test server with a signed-in account: adding a card from a
 * Stripe token, the tokenizer itself, choosing the default card, listing cards and removing them.
 * Each test gives a service a callback made by Calls, waits on calls.next for the name of the
 * callback method that fired, and reads that call's arguments with calls.arg. Cards come from
 * Steps, so every card here has gone through real tokenization and the add-card service before the
 * service under test sees it.
 */
package com.fensavio.app.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Calls;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The card services (add from a Stripe token, default, removal, list) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardServicesTest {

    /**
     * Numbers Stripe accepts in test mode; only the last four digits and the brand the server
     * reports back are checked.
     */
    private static final String VISA = "4242424242424242";
    private static final String MASTERCARD = "5555555555554444";

    @Rule
    public final AppRule app = new AppRule();

    /**
     * JUnit makes a new instance per test, so each test records into its own Calls and no callback
     * leaks between tests.
     */
    private final Calls calls = new Calls();

    @Before
    public void signIn() {
        // Every card call is made for the signed-in account, so each test starts with a session.
        app.signIn("ann@example.com");
    }

    @Test
    public void addCardSavesTheCardOfAStripeToken() {
        Token token = Steps.cardToken(app, VISA);
        new AddCardService().addCard2(token, calls.of(AddCardService.AddCardCallback.class));
        assertEquals("onCardsLoaded", calls.next(app));
        List<CardDetails> cards = calls.arg(0);
        assertEquals(1, cards.size());
        assertEquals("4242", cards.get(0).getLastFourDigits());
        assertEquals("Visa", cards.get(0).getBrand());
        // The second argument is the default card id; the only card on the account is the default.
        assertEquals(cards.get(0).getId(), calls.arg(1));
    }

    @Test
    public void tokenizerPassesOnStripesRefusal() {
        // An unknown publishable key makes Stripe refuse the request, and Stripe's own message
        // reaches onError unchanged.
        new CardTokenizer().tokenize("pk_test_unknown", new Card(VISA, 12, 2030, "123"),
                calls.of(CardTokenizer.TokenResultCallback.class));
        assertEquals("onError", calls.next(app));
        assertEquals("Invalid API Key provided.", calls.arg(0));
    }

    @Test
    public void addCardRefusesATokenUsedBefore() {
        Token token = Steps.cardToken(app, VISA);
        new AddCardService().addCard2(token, calls.of(AddCardService.AddCardCallback.class));
        // Drains the first onCardsLoaded so the next wait sees the reply to the second add.
        calls.next(app);
        new AddCardService().addCard2(token, calls.of(AddCardService.AddCardCallback.class));
        // Reusing a token fails through onError2, not onError, with the server's code "52".
        assertEquals("onError2", calls.next(app));
        assertEquals("52", calls.arg(0));
    }

    @Test
    public void defaultCardServiceMakesAnotherCardTheDefault() {
        Steps.addCard(app, VISA);
        String second = Steps.addCard(app, MASTERCARD);
        new DefaultCardService().setDefaultCard(second,
                calls.of(CardsRepository.DefaultCardContract.DefaultCardCallback.class));
        assertEquals("onCardsUpdated", calls.next(app));
        assertEquals(2, calls.<List<CardDetails>>arg(0).size());
        // The default moves to the second card while both cards stay listed.
        assertEquals(second, calls.arg(1));
    }

    @Test
    public void cardsApiFetcherListsTheCardsAndTheDefault() {
        String first = Steps.addCard(app, VISA);
        Steps.addCard(app, MASTERCARD);
        new CardsApiFetcher().fetchCards(calls.of(CardsRepository.CardsFetcher.CardsListener.class));
        assertEquals("onCardsLoaded", calls.next(app));
        List<CardDetails> cards = calls.arg(0);
        assertEquals(2, cards.size());
        assertEquals("4444", cards.get(1).getLastFourDigits());
        // The first card added stays the default; adding a second one does not move it.
        assertEquals(first, calls.arg(1));
    }

    @Test
    public void cardRemovalRemovesTheCard() {
        String id = Steps.addCard(app, VISA);
        new CardRemovalClient().removeCard(id, calls.of(CardsRepository.CardRemovalContract.CardRemovalCallback.class));
        assertEquals("onCardRemoved", calls.next(app));
        assertTrue(calls.<List<CardDetails>>arg(0).isEmpty());
        // With no card left there is no default, and it is reported as null.
        assertNull(calls.arg(1));
    }

    @Test
    public void cardRemovalRefusesAnUnknownCardWith51() {
        new CardRemovalClient().removeCard("cc_404", calls.of(CardsRepository.CardRemovalContract.CardRemovalCallback.class));
        assertEquals("onCardRemovalFailed", calls.next(app));
        assertEquals("51", calls.arg(0));
    }

    @Test
    public void cardRemovalRefusesTheCardOfALiveTripWith100() {
        String id = Steps.addCard(app, VISA);
        // Booking a trip paid with the card makes it the card of a live trip, which the server
        // refuses to remove with "100".
        Steps.book(app, Steps.location(Steps.LAT, Steps.LNG), id);
        new CardRemovalClient().removeCard(id, calls.of(CardsRepository.CardRemovalContract.CardRemovalCallback.class));
        assertEquals("onCardRemovalFailed", calls.next(app));
        assertEquals("100", calls.arg(0));
    }
}
