/*
 * Exercises UserWalletActivity against the AppRule server. Each test signs in and adds cards
 * through Trips, then opens the wallet from the booking screen's drawer or directly with
 * openWallet. It waits for the card list, drives each row's popup menu and confirmation dialogs,
 * and checks rows, overlays and what UserManager and SessionStore hold afterwards. Changes made
 * "elsewhere" go through onTheServer, a plain HTTP POST carrying the app's session token, so the
 * app learns of them only on a later request of its own.
 */
package com.fensavio.app.presentation.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.network.ApiConstants;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.booking.BookingScreen;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Dialogs;
import com.fensavio.app.testing.Trips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The wallet (the booking screen's menu, Cards): the account's cards with the default marked, set default,
 * remove and the server's refusals ("100" in use, "51" not found), the default tip saved to the profile, an
 * ended session, and the live-trip indicator.
 */
@RunWith(RobolectricTestRunner.class)
public class UserWalletActivityTest {

    /**
     * Only the last four digits reach the rows, for example "**** 4242".
     */
    private static final String VISA = "4242424242424242";
    private static final String MASTERCARD = "5555555555554444";

    @Rule
    public final AppRule app = new AppRule();

    private final Trips trips = new Trips(app);

    @Test
    public void walletFromTheMenuListsTheCardsWithTheDefaultMarked() {
        app.signIn("ann@example.com");
        trips.addCard(VISA);
        trips.addCard(MASTERCARD);
        BookingActivity booking = BookingScreen.open(app, BookingScreen.LAT, BookingScreen.LNG);

        // The drawer entry starts the wallet, and app.follow returns the started activity.
        app.pickFromDrawer(booking, R.id.navigation_cards);
        UserWalletActivity wallet = app.follow(booking, UserWalletActivity.class);
        List<View> rows = rows(wallet, 2);

        assertEquals("**** 4242", text(rows.get(0), R.id.tv_card_last_4));
        assertEquals("12/2035", text(rows.get(0), R.id.tv_card_expiry));
        assertEquals("**** 4444", text(rows.get(1), R.id.tv_card_last_4));
        // Only the default card's check box is visible; the others are INVISIBLE rather than GONE,
        // so they still take their space in the row.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.cb_default_card).getVisibility());
        assertEquals(View.INVISIBLE, rows.get(1).findViewById(R.id.cb_default_card).getVisibility());
        // London is not a tipping country and no tip is saved
        assertEquals(View.GONE, wallet.findViewById(R.id.tip_selector).getVisibility());
        // The loading overlay must also go once loading finishes.
        app.waitUntil(() -> wallet.findViewById(R.id.wallet_loading).getVisibility() == View.GONE);
    }

    @Test
    public void cardSetAsDefaultIsMarkedAndOffersOnlyRemoval() {
        app.signIn("ann@example.com");
        trips.addCard(VISA);
        String mastercard = trips.addCard(MASTERCARD);
        UserWalletActivity wallet = openWallet();

        // The first card added starts as the default, as the previous test shows, so the second
        // row is the one set as default here.
        pickFromCardMenu(rows(wallet, 2).get(1), R.id.set_default_card);
        confirm("Default card");

        // Waits until the session's default card id is the Mastercard's, then idles 800 ms so the
        // list and overlay can update.
        app.waitUntil(() -> mastercard.equals(SessionStore.getInstance().getDefaultCard()));
        app.idleFor(800);
        List<View> rows = rows(wallet, 2);
        assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.cb_default_card).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.cb_default_card).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.wallet_loading).getVisibility());
        rows.get(1).findViewById(R.id.context_menu_button).performClick();
        // A default card's menu keeps a single entry, removal.
        assertEquals(1, popupMenu().getAdapter().getCount());
    }

    @Test
    public void removedCardLeavesTheList() {
        app.signIn("ann@example.com");
        trips.addCard(VISA);
        trips.addCard(MASTERCARD);
        UserWalletActivity wallet = openWallet();

        pickFromCardMenu(rows(wallet, 2).get(1), R.id.delete_card);
        confirm("Remove card");

        // Waits on UserManager's cached cards dropping to one, then on the list showing one row.
        app.waitUntil(() -> UserManager.getInstance().getCards().size() == 1);
        List<View> rows = rows(wallet, 1);
        assertEquals("**** 4242", text(rows.get(0), R.id.tv_card_last_4));
    }

    @Test
    public void removalRefusedByTheServerShowsItsReason() throws IOException {
        app.signIn("ann@example.com");
        // The Visa is booked onto a live trip before the Mastercard is added, so the Visa stays in
        // the first row.
        bookLiveTrip(trips.addCard(VISA));
        String mastercard = trips.addCard(MASTERCARD);
        UserWalletActivity wallet = openWallet();

        // the Visa pays for the live trip: "100"
        pickFromCardMenu(rows(wallet, 2).get(0), R.id.delete_card);
        confirm("Remove card");
        assertEquals("This card is used by a trip and can't be removed.", errorShown());

        // the Mastercard was removed meanwhile on another device: "51"
        onTheServer("/api/removeCard", "{\"cc_id\":\"" + mastercard + "\"}");
        pickFromCardMenu(rows(wallet, 2).get(1), R.id.delete_card);
        confirm("Remove card");
        assertEquals("The card could not be found.", errorShown());
        // Lets the overlay hide after the error dialog has closed.
        app.idleFor(800);
        assertEquals(View.GONE, wallet.findViewById(R.id.wallet_loading).getVisibility());
    }

    @Test
    public void tipPickedInTheWalletBecomesTheProfilesDefault() {
        app.signIn("ann@example.com");
        trips.addCard(VISA);
        // Times Square: New York is a tipping country, so the menu asks the wallet for the tip widget
        BookingActivity booking = BookingScreen.open(app, 40.7580, -73.9855);
        // Waits until the booking screen knows its pickup before opening the menu.
        app.waitUntil(() -> BookingScreen.suppliers().getPickupLocation() != null);

        app.pickFromDrawer(booking, R.id.navigation_cards);
        UserWalletActivity wallet = app.follow(booking, UserWalletActivity.class);
        rows(wallet, 1);
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.tip_selector).getVisibility());
        // No tip is saved yet, so the 0 button starts active.
        assertTrue(wallet.findViewById(R.id.btn_tip_0).isActivated());
        wallet.findViewById(R.id.btn_tip_20).performClick();
        app.waitUntil(() -> "20".equals(UserManager.getInstance().getCountryCode()));

        // kept by the server: once the profile is loaded again, a wallet without the widget asked for
        // still shows the saved tip
        UserManager.getInstance().clearCache();
        UserManager.getInstance().refreshUserData();
        app.waitUntil(() -> UserManager.getInstance().getUserDetails() != null);
        // openWallet passes showTippingWidget(false), so the widget showing here is down to the
        // saved tip alone.
        UserWalletActivity again = openWallet();
        assertEquals(View.VISIBLE, again.findViewById(R.id.tip_selector).getVisibility());
        assertTrue(again.findViewById(R.id.btn_tip_20).isActivated());
        assertFalse(again.findViewById(R.id.btn_tip_0).isActivated());
    }

    @Test
    public void sessionEndedElsewhereSignsOutOfTheWallet() throws IOException {
        app.signIn("ann@example.com");
        trips.addCard(VISA);
        UserWalletActivity wallet = openWallet();
        rows(wallet, 1);

        // the session ends on another device; the account's details then reload, as the session polling
        // has them, and the server answers 401
        onTheServer("/api/logout", "{}");
        UserManager.getInstance().clearCache();
        UserManager.getInstance().refreshUserData();

        // The 401 ends in the Signed out dialog, and the session store is no longer authorised.
        app.waitUntil(() -> Dialogs.shows("Signed out"));
        assertFalse(SessionStore.getInstance().isAuthorised());
    }

    @Test
    public void cardsThatCannotBeLoadedLeaveNoOverlay() {
        app.signIn("ann@example.com");
        // Stopped before the wallet opens: the overlay shows, then the generic error text, and
        // after 800 ms idle the overlay is gone.
        app.server.stop();

        UserWalletActivity wallet = openWallet();
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.wallet_loading).getVisibility());

        app.waitUntil(() -> AppRule.visibleTexts(wallet).contains("Something went wrong. Please try again."));
        app.idleFor(800);
        assertEquals(View.GONE, wallet.findViewById(R.id.wallet_loading).getVisibility());
    }

    @Test
    public void liveIndicatorCountsOnlyTheLiveTrips() {
        app.signIn("ann@example.com");
        String visa = trips.addCard(VISA);
        // one trip now, and one booked for tomorrow, not live until its driver sets off
        bookLiveTrip(visa);
        // A local date-time with no zone, 24 h from now, formatted with Locale.US so the digits
        // don't depend on the device language.
        trips.book(Trips.CAPITAL_SALOON, "future", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                        .format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000)),
                trips.place(Trips.KINGS_CROSS), trips.place(Trips.BRITISH_MUSEUM), visa);

        UserWalletActivity wallet = openWallet();

        // Each check draws 100 ms of frames, so the indicator can be shown as frames are drawn
        // while the test waits.
        app.waitUntil(() -> {
            app.drawFrames(wallet, 100);
            return wallet.findViewById(R.id.live_indicator).getVisibility() == View.VISIBLE;
        });
        // On failure the message lists every text that was visible.
        assertTrue(AppRule.visibleTexts(wallet).toString(), AppRule.visibleTexts(wallet).contains("1 live trip"));
    }

    /**
     * An immediate booking from King's Cross to the British Museum, as Trips names them, paid with
     * the given card.
     */
    private TripDetails bookLiveTrip(String cardId) {
        return trips.book(Trips.CAPITAL_SALOON, "immediate", null, trips.place(Trips.KINGS_CROSS),
                trips.place(Trips.BRITISH_MUSEUM), cardId);
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** The wallet as the menu opens it, from a place without tipping. */
    private UserWalletActivity openWallet() {
        // The position is set on every call so the wallet sees the non-tipping place even after a
        // test has moved it.
        app.givePosition(BookingScreen.LAT, BookingScreen.LNG);
        return Robolectric.buildActivity(UserWalletActivity.class,
                UserWalletActivity.Builder.newBuilder().showTippingWidget(false).build(app.app())).setup().get();
    }

    /** Waits until the list shows that many cards, and returns their rows. */
    private List<View> rows(UserWalletActivity wallet, int count) {
        // Both counts must match: the adapter can hold the cards before the RecyclerView has laid
        // out that many children, and getChildAt reads laid-out children only.
        RecyclerView list = wallet.findViewById(R.id.cards_recycler_view);
        app.waitUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Taps the row's menu button and the menu's entry. */
    private void pickFromCardMenu(View row, int itemId) {
        // The menu is a popup window; its ListView is searched for the entry with that item id,
        // which is clicked by position, and the test fails when no entry matches.
        row.findViewById(R.id.context_menu_button).performClick();
        ListView menu = popupMenu();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, itemId);
                // Lets the click's handling run before returning.
                app.idleFor(100);
                return;
            }
        }
        throw new AssertionError("no such entry in the card's menu");
    }

    /** The entries of the popup menu shown last. */
    private ListView popupMenu() {
        // The latest popup window recorded by the application's shadow; if this tap opened none,
        // an older popup would be returned.
        PopupWindow popup = shadowOf(app.app()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView list = find(popup.getContentView(), ListView.class);
        assertNotNull(list);
        return list;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers yes to the confirmation with that title. */
    private void confirm(String title) {
        // On failure the message lists the texts of the dialog that is showing.
        assertTrue(Dialogs.texts(Dialogs.showing()).toString(), Dialogs.shows(title));
        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for the error dialog, returns its message and closes it. */
    private String errorShown() {
        app.waitUntil(() -> Dialogs.shows("Error"));
        List<String> texts = Dialogs.texts(Dialogs.showing());
        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);
        // The second of the dialog's texts is taken as the message.
        return texts.get(1);
    }

    /** A call to the server from another device signed in to the same account. */
    private void onTheServer(String path, String json) throws IOException {
        // Carries the app's own session token, so the server treats the request as coming from the
        // same account.
        HttpURLConnection connection = (HttpURLConnection) new URL(app.server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("X-Session-Token", ApiConstants.sessionToken);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any answer other than 200 fails the test.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
