/*
 * Opens the booking screen at a UK airport and walks through the flight-number dialog that gates
 * confirmation. The pickup has to resolve to an airport location type before cars load. The
 * confirm button then stays disabled until a flight number is accepted. The dialog's positive
 * button follows its check as the text changes. The accepted code is written both to the card and
 * to the pickup location that the suppliers state holds.
 */
package com.fensavio.app.presentation.booking.flightnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.data.domain.booking.LocationType;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.booking.BookingScreen;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Dialogs;
import com.fensavio.app.testing.Trips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: a UK airport pickup is booked only with a flight number that passes the dialog's check. */
@RunWith(RobolectricTestRunner.class)
public class FlightNumberDialogTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void theConfirmationAsksForAFlightNumberThatTheDialogChecks() {
        app.signIn("ann@example.com");
        new Trips(app).addCard();
        // Heathrow Terminal 5
        BookingActivity booking = BookingScreen.open(app, 51.4723, -0.4889);
        // The pickup name comes from a lookup, so the test waits for it before checking the
        // location type.
        app.waitUntil(() -> "Heathrow Terminal 5".equals(BookingScreen.pickupText(booking)));
        assertEquals(LocationType.AIRPORT_UK, BookingScreen.suppliers().getPickupLocation().getLocationType());
        BookingScreen.waitForCars(app, booking);
        app.waitUntil(() -> UserManager.getInstance().getDefaultCard() != null);

        BookingScreen.tapCar(app, booking, "Heathrow Cabs");
        assertEquals(View.VISIBLE, booking.findViewById(R.id.flight_number_container).getVisibility());
        // An airport pickup with no flight number yet keeps confirm disabled.
        assertFalse(booking.findViewById(R.id.btn_confirm).isEnabled());

        booking.findViewById(R.id.tv_flight_number).performClick();
        EditText code = Dialogs.showing().findViewById(R.id.et_flight_code);
        // A code of digits alone fails the check and keeps the positive button disabled.
        code.setText("1234");
        assertFalse(Dialogs.showing().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        code.setText("ba123");
        // Lower-case input is turned into upper case inside the field itself.
        assertEquals("BA123", code.getText().toString());
        assertTrue(Dialogs.showing().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);

        assertEquals("BA123", BookingScreen.text(booking, R.id.tv_flight_number));
        // The number is stored on the pickup location as well as shown on the card.
        assertEquals("BA123", BookingScreen.suppliers().getPickupLocation().getFlightNumber());
        assertTrue(booking.findViewById(R.id.btn_confirm).isEnabled());
    }
}
