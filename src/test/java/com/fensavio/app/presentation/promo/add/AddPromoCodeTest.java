/*
 * Drives the promo-code screen under Robolectric with the shared app rule. One test reaches the
 * screen through the booking screen's drawer. It checks that an accepted code closes the screen
 * once the success dialog is confirmed, and that the code later shows up on the listed cars. The
 * other test builds the screen directly and walks through a refused code, an accepted code, a
 * reuse of that same code and an empty field. Both tests sign in first and wait on dialogs with
 * waitUntil, because server replies arrive asynchronously.
 */
package com.fensavio.app.presentation.promo.add;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.booking.BookingScreen;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Dialogs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: adding a promo code from the booking screen's menu: a valid one, a wrong one, none. */
@RunWith(RobolectricTestRunner.class)
public class AddPromoCodeTest {

    /**
     * JUnit creates a new test instance, and so a new rule, for every test method.
     */
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void aValidCodeAddedFromTheMenuIsConfirmedAndAppliedToTheFares() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, BookingScreen.LAT, BookingScreen.LNG);
        // Cars are listed before the code is added, so the final check depends on a later poll
        // pricing them with the code.
        BookingScreen.waitForCars(app, booking);

        app.pickFromDrawer(booking, R.id.navigation_promos);
        // follow picks up the activity that the drawer action started, so the test drives the same
        // screen the menu opened.
        AddPromoCodeActivity promo = app.follow(booking, AddPromoCodeActivity.class);
        ((EditText) promo.findViewById(R.id.et_code)).setText("welcome5");
        // The tap goes to the inner button that submit finds, not to the wrapping loading-button
        // view.
        submit(promo).performClick();

        // The server's answer comes back asynchronously, so the test polls for the success dialog
        // by its title.
        app.waitUntil(() -> Dialogs.shows(promo.getString(R.string.promo_title_success)));
        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);
        // Confirming the success dialog is what finishes the promo screen, while the booking
        // activity behind it stays open.
        assertTrue(promo.isFinishing());
        // the next poll prices the cars with the code
        app.waitUntil(() -> UserManager.getInstance() != null && !VehicleCars.of(booking).isEmpty()
                && VehicleCars.of(booking).get(0).getPromo() != null);
    }

    @Test
    public void aWrongOrUsedCodeIsExplainedAndAnEmptyOneCannotBeSent() {
        app.signIn("ann@example.com");
        // The screen is built straight from its own intent builder rather than through the drawer,
        // so no booking screen or position is needed.
        AddPromoCodeActivity promo = Robolectric.buildActivity(AddPromoCodeActivity.class,
                AddPromoCodeActivity.Builder.newBuilder().createIntent(app.app())).setup().get();
        EditText code = promo.findViewById(R.id.et_code);

        // With the field still empty, the submit button starts out disabled.
        assertFalse(submit(promo).isEnabled());
        code.setText("NOPE");
        // NOPE is expected to be refused, and the refusal comes back as the invalid-code message.
        submit(promo).performClick();
        app.waitUntil(() -> Dialogs.shows(promo.getString(R.string.promo_error_message_invalid)));
        // The error dialog is dismissed so the same screen can make a second attempt.
        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);

        code.setText("SPRING10");
        submit(promo).performClick();
        app.waitUntil(() -> Dialogs.shows(promo.getString(R.string.promo_title_success)));
        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);
        // A second instance of the screen submits the code that was just accepted, and the reply
        // is the used-code message.
        AddPromoCodeActivity again = Robolectric.buildActivity(AddPromoCodeActivity.class,
                AddPromoCodeActivity.Builder.newBuilder().createIntent(app.app())).setup().get();
        ((EditText) again.findViewById(R.id.et_code)).setText("SPRING10");
        submit(again).performClick();
        app.waitUntil(() -> Dialogs.shows(again.getString(R.string.promo_error_message_used)));

        ((EditText) again.findViewById(R.id.et_code)).setText("");
        // Emptiness disables the button both before any input and after the text is cleared.
        assertFalse(submit(again).isEnabled());
    }

    /** The submit button a person taps (inside the loading button). */
    static android.view.View submit(AddPromoCodeActivity promo) {
        // btn_submit is a composite loading button, and the clickable view is its child with id
        // button; tests click it and read its enabled state.
        return promo.findViewById(R.id.btn_submit).findViewById(R.id.button);
    }

    /** The cars the booking screen lists. */
    static final class VehicleCars {
        /**
         * The unchecked cast to an ItemAdapter of CarDetails holds only while the supplier list is
         * backed by that adapter.
         */
        @SuppressWarnings("unchecked")
        static java.util.List<com.fensavio.app.model.data.domain.CarDetails> of(BookingActivity booking) {
            android.support.v7.widget.RecyclerView list = booking.findViewById(R.id.supplier_recycler);
            java.util.List<com.fensavio.app.model.data.domain.CarDetails> cars =
                    ((com.fensavio.app.presentation.common.adapter.ItemAdapter<com.fensavio.app.model.data.domain.CarDetails, ?>)
                            list.getAdapter()).getItems();
            // A null item list becomes a new empty list, so callers can call isEmpty without a
            // null check; otherwise the adapter's own list is returned.
            return cars == null ? new java.util.ArrayList<>() : cars;
        }
    }
}
