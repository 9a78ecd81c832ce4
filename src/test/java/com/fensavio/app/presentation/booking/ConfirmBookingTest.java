/*
 * Runs the booking screen from a tapped car to a placed booking, checking what the confirmation
 * card shows and where each of its controls leads. Each test builds a signed-in session with a
 * saved card through the shared rule and the trip helper, opens the booking screen at the fixed
 * test position and waits for vehicles. Only then does it tap a car, so the card always has a
 * supplier to show. Screens started from the booking screen are read back from the shadow's
 * started-activity queue. Results are fed back into the booking screen through the helper's result
 * call.
 */
package com.fensavio.app.presentation.booking;

import static com.fensavio.app.presentation.booking.BookingScreen.LAT;
import static com.fensavio.app.presentation.booking.BookingScreen.LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;

import com.fensavio.app.R;
import com.fensavio.app.model.api.PromotionService;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.api.CardsRepository;
import com.fensavio.app.presentation.bookings.BookingsActivity;
import com.fensavio.app.presentation.cancellation.CancellationPolicyActivity;
import com.fensavio.app.presentation.registration.RegistrationActivity;
import com.fensavio.app.presentation.trip.TripActivity;
import com.fensavio.app.presentation.wallet.UserWalletActivity;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Dialogs;
import com.fensavio.app.testing.Trips;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job: confirm and book, from the supplier list through the confirmation card. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmBookingTest {

    @Rule
    public final AppRule app = new AppRule();

    /**
     * Built from the rule's instance, so card, promo and booking calls go through the same app and
     * server the rule sets up for each test.
     */
    private final Trips trips = new Trips(app);

    @Test
    public void theCardShowsFareCardAndPromoAndBookingOpensTheLiveTrip() {
        app.signIn("ann@example.com");
        trips.addCard();
        // The promo call must report success before the screen opens, or the card would have no
        // code to show in its discount line.
        trips.await(CardsRepository.PromoCallback.PromoResultListener.class, "onPromoSuccess",
                listener -> new PromotionService().addPromotionCode("WELCOME5", listener));
        // Sign-in and the card already exist at this point, so the helper skips straight to
        // opening the screen.
        BookingActivity booking = signedInWithCard();
        BookingScreen.pickAddress(app, booking, R.id.dropoff_frame_container, "Tower of London", "Tower of London");
        // Fares only come back once a drop-off is set, which is why the address is picked first
        // and the wait follows it.
        BookingScreen.waitForFares(app, booking);

        BookingScreen.tapCar(app, booking, "Capital Cars");

        View card = booking.findViewById(R.id.bcv_confirm_booking);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Capital Cars", BookingScreen.text(booking, R.id.tv_vehicle_vendor_name));
        assertEquals("**** 4242", BookingScreen.text(booking, R.id.tv_card_last_4));
        assertTrue(BookingScreen.text(booking, R.id.tv_estimated_price).contains("£"));
        assertTrue(BookingScreen.text(booking, R.id.promo_discount_view).contains("WELCOME5"));
        assertEquals(booking.getString(R.string.booking_fee, "£0.50"), BookingScreen.text(booking, R.id.tv_booking_fee));
        assertTrue(booking.findViewById(R.id.btn_confirm).isEnabled());

        booking.findViewById(R.id.btn_confirm).performClick();

        // The booking screen may start other screens on the way, so the helper drains the queue
        // and keeps the trip screen's intent.
        Intent trip = waitForScreen(booking, TripActivity.class);
        assertEquals(View.VISIBLE, booking.findViewById(R.id.ll_success).getVisibility());
        // The trip is found by the type of its extra rather than by a fixed key.
        TripDetails details = trip.getParcelableExtra(tripExtraKey(trip));
        assertEquals("Capital Cars", details.getSupplierName());
    }

    @Test
    public void aBookingForLaterIsConfirmedInADialogThatLeadsToTheBookings() {
        BookingActivity booking = signedInWithCard();
        // Picking the one-hour slot makes this a later booking, which the hidden ETA row below
        // confirms.
        BookLaterTest.openPicker(booking).findViewById(R.id.tv_one_hour).performClick();
        BookingScreen.returnResult(booking, pick(booking, "Tower of London"));
        BookingScreen.waitForFares(app, booking);

        BookingScreen.tapCar(app, booking, "Capital Cars");
        assertEquals(View.GONE, booking.findViewById(R.id.eta_container).getVisibility());
        // The expected text is built from the pickup time the screen holds, in 12-hour form, for
        // example "3:05 PM", because the dialog lists the time on a line of its own.
        String time = new DateTime(BookingScreen.suppliers().getPickupTime()).toString("h:mm a");
        booking.findViewById(R.id.btn_confirm).performClick();

        // The dialog appears only after the booking call returns, so the test polls for its title
        // instead of asserting at once.
        app.waitUntil(() -> Dialogs.shows(booking.getString(R.string.booking_accepted)));
        List<String> texts = Dialogs.texts(Dialogs.showing());
        assertTrue(texts.toString(), texts.contains("Your trip with Capital Cars has been confirmed:"));
        assertTrue(texts.toString(), texts.contains(time));
        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(BookingsActivity.class.getName(),
                shadowOf(booking).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCancellationPolicyLinkShowsTheSuppliersPolicy() {
        BookingActivity booking = signedInWithCard();
        // No drop-off or fare wait is needed here: the policy link works from the car tap alone.
        BookingScreen.tapCar(app, booking, "Capital Cars");

        booking.findViewById(R.id.tv_cancellation_policy_link).performClick();

        CancellationPolicyActivity policy = app.follow(booking, CancellationPolicyActivity.class);
        WebView page = policy.findViewById(R.id.web_view);
        // The page loads its data asynchronously, so the test waits for the first load before it
        // reads the HTML.
        app.waitUntil(() -> shadowOf(page).getLastLoadData() != null);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("Capital Cars: cancellation policy"));
    }

    @Test
    public void changeCardPicksAnotherCardFromTheWallet() {
        app.signIn("ann@example.com");
        // The first card added is the one shown by default, as the assertion on "4242" below
        // relies on.
        trips.addCard("4242424242424242");
        trips.addCard("5555555555554444");
        BookingActivity booking = signedInWithCard();
        BookingScreen.tapCar(app, booking, "Capital Cars");
        assertEquals("**** 4242", BookingScreen.text(booking, R.id.tv_card_last_4));

        booking.findViewById(R.id.tv_change_credit_card).performClick();
        UserWalletActivity wallet = app.follow(booking, UserWalletActivity.class);
        // the host records no caller for a screen it builds; the device has one for a screen started for a result
        shadowOf(wallet).setCallingActivity(booking.getComponentName());
        BookingScreen.tapRow(app, wallet, R.id.cards_recycler_view, "**** 4444");
        assertTrue(wallet.isFinishing());
        // Drains every service started so far, so that the loop at the end only sees events sent
        // after the card was picked.
        while (shadowOf(app.app()).getNextStartedService() != null) {
            // analytics so far
        }
        // Delivers the wallet's result to the booking screen as though it had finished a
        // start-for-result.
        BookingScreen.returnResult(booking, wallet);

        assertEquals("**** 4444", BookingScreen.text(booking, R.id.tv_card_last_4));
        assertTrue(booking.findViewById(R.id.btn_confirm).isEnabled());
        // a card picked is not an address search
        for (Intent event; (event = shadowOf(app.app()).getNextStartedService()) != null; ) {
            assertTrue(!"Search".equals(event.getStringExtra("mix::panel::event")));
        }
    }

    @Test
    public void signedOutTappingACarOpensTheMenuWhoseSignUpStartsRegistration() {
        // Only the configuration is loaded; there is no sign-in, so tapping a car must not show
        // the confirmation card.
        trips.loadConfig();
        BookingActivity booking = BookingScreen.open(app, LAT, LNG);
        BookingScreen.waitForCars(app, booking);

        BookingScreen.tapCar(app, booking, "Capital Cars");

        assertEquals(View.GONE, booking.findViewById(R.id.bcv_confirm_booking).getVisibility());
        // The drawer opens with an animation, so frames are drawn before its state is checked.
        app.drawFrames(booking, 500);
        assertTrue(((DrawerLayout) booking.findViewById(R.id.navigation_drawer)).isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, booking.findViewById(R.id.navigation_authorisation_container).getVisibility());
        booking.findViewById(R.id.tv_sign_up).performClick();
        app.drawFrames(booking, 500);
        Intent next = waitForScreen(booking, RegistrationActivity.class);
        // Registration is expected to receive extras from the menu; their content is not checked
        // here.
        assertTrue(next.getExtras() != null);
    }

    @Test
    public void theCloseButtonPutsTheCardAway() {
        BookingActivity booking = signedInWithCard();
        BookingScreen.tapCar(app, booking, "Capital Cars");

        // The card slides in and out, so the animations are played through before and after the
        // close tap, or the visibility would still be changing.
        BookingScreen.playAnimations(app, booking, 500);
        booking.findViewById(R.id.iv_cancel).performClick();
        BookingScreen.playAnimations(app, booking, 500);

        assertEquals(View.GONE, booking.findViewById(R.id.bcv_confirm_booking).getVisibility());
    }

    @Test
    public void aSupplierWithADefaultTipAsksToAcceptTheGratuityFirst() {
        BookingActivity booking = signedInWithCard();
        BookingScreen.pickAddress(app, booking, R.id.dropoff_frame_container, "Tower of London", "Tower of London");
        BookingScreen.waitForFares(app, booking);
        BookingScreen.tapCar(app, booking, "Thames Executive");

        booking.findViewById(R.id.btn_confirm).performClick();

        // The dialog body is the string resource filled with the supplier name and its default tip
        // value "10".
        assertTrue(Dialogs.shows(booking.getString(R.string.driver_gratuity_body, "Thames Executive", "10")));
        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);
        waitForScreen(booking, TripActivity.class);
    }

    @Test
    public void aRefusedBookingIsExplainedWithTheServersMessageAndCode() {
        BookingActivity booking = signedInWithCard();
        BookingScreen.tapCar(app, booking, "Capital Cars");
        // the card is removed elsewhere (another device) before the person confirms
        trips.await(CardsRepository.CardRemovalContract.CardRemovalCallback.class, "onCardRemoved",
                listener -> new com.fensavio.app.model.api.CardRemovalClient().removeCard(
                        UserManager.getInstance().getDefaultCard().getId(), listener));

        booking.findViewById(R.id.btn_confirm).performClick();

        // The dialog text joins the server's message and its code in brackets, here code 51.
        app.waitUntil(() -> Dialogs.shows("The card was not found. (51)"));
    }

    /** Signed in with a card; the booking screen shows cars once the card is known to the app. */
    private BookingActivity signedInWithCard() {
        // Tests that have already signed in and added their own cards skip this step, so their
        // cards stay as they are and no second sign-in happens.
        if (!com.fensavio.app.model.bootstrap.SessionStore.getInstance().isAuthorised()) {
            app.signIn("ann@example.com");
            trips.addCard();
        }
        BookingActivity booking = BookingScreen.open(app, LAT, LNG);
        BookingScreen.waitForCars(app, booking);
        // The card list loads separately from the cars, and confirming needs a default card, so
        // both waits are needed.
        app.waitUntil(() -> UserManager.getInstance().getDefaultCard() != null);
        return booking;
    }

    /**
     * Follows the address screen that the booking screen opened and chooses the place there.
     * Handing the result back is left to the caller.
     */
    private com.fensavio.app.presentation.address.AddressActivity pick(BookingActivity booking, String place) {
        com.fensavio.app.presentation.address.AddressActivity address =
                app.follow(booking, com.fensavio.app.presentation.address.AddressActivity.class);
        BookingScreen.chooseResult(app, address, place, place);
        return address;
    }

    /**
     * Each pass draws frames so that posted work and animations run, then empties the
     * started-activity queue. It keeps the last intent aimed at the wanted screen and drops all
     * the others.
     */
    private Intent waitForScreen(BookingActivity booking, Class<?> screen) {
        // A one-element array lets the lambda store the match, since a local variable it captures
        // must not be reassigned.
        Intent[] found = new Intent[1];
        app.waitUntil(() -> {
            app.drawFrames(booking, 100);
            for (Intent intent; (intent = shadowOf(booking).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String tripExtraKey(Intent intent) {
        for (String key : intent.getExtras().keySet()) {
            if (intent.getExtras().get(key) instanceof TripDetails) {
                return key;
            }
        }
        // The message lists the keys that were present, which helps when the trip travels under a
        // key nobody expected.
        throw new AssertionError("no trip in " + intent.getExtras().keySet());
    }
}
