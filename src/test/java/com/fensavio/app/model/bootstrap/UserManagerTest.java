/*
 * Checks UserManager's cache of the signed-in user's profile, cards, trip history and promotion.
 * refreshUserData fills the cache only when it is empty, reloadUserData fetches again, and
 * clearCache empties it. Loads are asynchronous, so each check waits on the getters through
 * AppRule.
 */
package com.fensavio.app.model.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Trips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The signed-in user's data cache: profile, cards and trip history. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void refreshFillsTheCacheFromTheServer() {
        app.signIn("ann@example.com");
        UserManager users = UserManager.getInstance();

        users.refreshUserData();

        // refreshUserData loads asynchronously, so all three parts must be in before anything is
        // checked.
        app.waitUntil(() -> users.getUserDetails() != null && users.getCards() != null
                && users.getJourneyHistory() != null);
        assertEquals("Ann Lee", users.getFullName());
        assertEquals("ann@example.com", users.getEmail());
        assertEquals("7700900123", users.getPhoneNumber());
        assertEquals(0, users.getCards().size());
        assertEquals(0, users.getJourneyHistory().size());
        // The promotion code is derived from the user, so only its prefix is fixed.
        assertTrue(users.getPromotion().getCode().startsWith("ANN"));
    }

    @Test
    public void refreshKeepsTheCacheReloadFetchesAgainAndClearEmptiesIt() {
        app.signIn("ann@example.com");
        UserManager users = UserManager.getInstance();
        users.refreshUserData();
        app.waitUntil(() -> users.getCards() != null);
        List<CardDetails> cached = users.getCards();
        // The card is added on the server only, and the cache still holds the list read before.
        String cardId = new Trips(app).addCard();

        // With the cache filled, refreshUserData makes no new fetch: after 300 ms the same list
        // instance is still cached.
        users.refreshUserData();
        long until = System.currentTimeMillis() + 300;
        app.waitUntil(() -> System.currentTimeMillis() > until);
        assertSame(cached, users.getCards());

        // reloadUserData fetches again despite the cache and brings in the new card, which becomes
        // the default both here and in SessionStore.
        users.reloadUserData();
        app.waitUntil(() -> users.getCards() != null && users.getCards().size() == 1);
        assertEquals(cardId, users.getDefaultCard().getId());
        assertEquals(cardId, SessionStore.getInstance().getDefaultCard());

        users.clearCache();
        assertTrue(users.isCacheEmpty());
        // Once the cache is cleared, the name getter gives an empty string rather than null.
        assertEquals("", users.getFullName());
    }
}
