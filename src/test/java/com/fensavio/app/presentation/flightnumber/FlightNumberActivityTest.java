/*
 * Runs the US airport pickup flow. The address screen opens the flight screen once an airport and
 * a terminal are chosen, and the airline search fills the flight prefix. The flight lookup then
 * accepts the number, marks it invalid or lets the user check again. Results are handed back with
 * BookingScreen.returnResult, flight screen to address screen first and then address screen to
 * booking screen, because each screen finishes only after the one it started has answered.
 * openAtJfk builds the airport location from JSON and launches the flight screen on its own for
 * the shorter tests.
 */
package com.fensavio.app.presentation.flightnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.booking.LocationType;
import com.fensavio.app.presentation.address.AddressActivity;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.booking.BookingScreen;
import com.fensavio.app.testing.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: a US airport pickup asks for the flight; the airline search and flight lookup fill the pickup. */
@RunWith(RobolectricTestRunner.class)
public class FlightNumberActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void theFlightFoundThroughTheAirlineSearchFillsTheUsAirportPickup() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, 40.7580, -73.9855);
        app.waitUntil(() -> "Times Square".equals(BookingScreen.pickupText(booking)));

        booking.findViewById(R.id.pickup_frame_container).performClick();
        AddressActivity address = app.follow(booking, AddressActivity.class);
        ((EditText) address.findViewById(R.id.search_view)).setText("JFK");
        BookingScreen.tapRow(app, address, R.id.rv_locations, "John F. Kennedy International Airport (JFK)");
        // The terminal is picked from the refinement list shown after the airport row; only then
        // does the flight screen start.
        BookingScreen.tapRow(app, address, R.id.rv_refinement, "JFK Terminal 4");

        FlightNumberActivity flight = waitFor(address);
        ((EditText) flight.findViewById(R.id.et_enter_airline)).setText("Brit");
        BookingScreen.tapRow(app, flight, R.id.airline_list, "British Airways");
        // Picking an airline puts its code into the prefix field.
        assertEquals("BA", BookingScreen.text(flight, R.id.enter_prefix));
        ((EditText) flight.findViewById(R.id.et_flight_number)).setText("123");
        // The check button is shown once an airline is picked and a number typed.
        View check = flight.findViewById(R.id.flight_search_but);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        app.waitUntil(flight::isFinishing);

        BookingScreen.returnResult(address, flight);
        app.waitUntil(address::isFinishing);
        BookingScreen.returnResult(booking, address);

        assertEquals("JFK Terminal 4", BookingScreen.pickupText(booking));
        Location pickup = BookingScreen.suppliers().getPickupLocation();
        assertEquals(LocationType.AIRPORT_US, pickup.getLocationType());
        // The stored flight number is the prefix plus the typed number, so BA and 123 give BA123.
        // The airline label joins the airline's name to that number.
        assertEquals("BA123", pickup.getFlightNumber());
        assertEquals(View.VISIBLE, booking.findViewById(R.id.airline_container).getVisibility());
        assertEquals("British Airways BA123", BookingScreen.text(booking, R.id.tv_airline));
        assertEquals("JFK", pickup.getAirportName());
    }

    @Test
    public void aFlightTheLookupDoesNotKnowIsMarkedInvalid() {
        app.signIn("ann@example.com");
        FlightNumberActivity flight = openAtJfk();

        // The lookup does not know 12345: the screen stays open and swaps the check button for the
        // invalid marker.
        enterBritishAirwaysFlight(flight, "12345");
        flight.findViewById(R.id.flight_search_but).performClick();

        app.waitUntil(() -> flight.findViewById(R.id.invalid_flight).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, flight.findViewById(R.id.flight_search_but).getVisibility());
        assertTrue(!flight.isFinishing());
    }

    @Test
    public void aLookupThatCannotReachTheServerLetsTheUserCheckAgain() {
        app.signIn("ann@example.com");
        FlightNumberActivity flight = openAtJfk();
        enterBritishAirwaysFlight(flight, "123");
        // the airline search for the name picked answers first
        app.runFor(500);
        app.server.stop();

        View check = flight.findViewById(R.id.flight_search_but);
        // The click goes to the inner button view. After the failed lookup it must be enabled
        // again, with its label back to the check text and the progress bar hidden.
        check.findViewById(R.id.button).performClick();
        app.waitUntil(() -> check.findViewById(R.id.button).isEnabled());
        assertEquals(View.VISIBLE, check.getVisibility());
        assertFalse(check.findViewById(R.id.progress_bar).isShown());
        assertEquals(flight.getString(R.string.check_flight),
                ((android.widget.TextView) check.findViewById(R.id.button)).getText().toString());
    }

    @Test
    public void editingTheAirlineRefiltersTheListAndDropsTheAirlinePicked() {
        app.signIn("ann@example.com");
        FlightNumberActivity flight = openAtJfk();
        EditText airline = flight.findViewById(R.id.et_enter_airline);
        View list = flight.findViewById(R.id.airline_list);
        airline.setText("Brit");
        // Deleting the fourth character turns Brit into Bri, and the list must stay shown under
        // the new filter.
        airline.getText().delete(3, 4);
        assertTrue(list.isShown());
        BookingScreen.tapRow(app, flight, R.id.airline_list, "British Airways");
        ((EditText) flight.findViewById(R.id.et_flight_number)).setText("123");

        // Removing the last character of the airline text drops the airline picked, so even with a
        // new number the prefix empties and the check button hides.
        airline.getText().delete(airline.length() - 1, airline.length());
        ((EditText) flight.findViewById(R.id.et_flight_number)).setText("1234");
        assertEquals("", BookingScreen.text(flight, R.id.enter_prefix));
        assertFalse(flight.findViewById(R.id.flight_search_but).isShown());
    }

    private void enterBritishAirwaysFlight(FlightNumberActivity flight, String number) {
        ((EditText) flight.findViewById(R.id.et_enter_airline)).setText("Brit");
        BookingScreen.tapRow(app, flight, R.id.airline_list, "British Airways");
        ((EditText) flight.findViewById(R.id.et_flight_number)).setText(number);
    }

    private FlightNumberActivity openAtJfk() {
        // Gson builds the Location from these JSON keys: an airport type, a US address and an
        // airport block with its code and pickup type.
        Location jfk = new com.google.gson.Gson().fromJson("{\"latitude\":40.6442,\"longitude\":-73.7823,"
                + "\"type\":\"airport\",\"is_final\":true,\"short_name_line1\":\"JFK Terminal 4\","
                + "\"address\":{\"country\":\"US\"},\"airport\":{\"code\":\"JFK\",\"name\":\"JFK Terminal 4\","
                + "\"pickup_type\":\"standby\"}}", Location.class);
        // Launches the flight screen directly, without the booking and address screens, so no
        // result needs handing back in these tests.
        return org.robolectric.Robolectric.buildActivity(FlightNumberActivity.class,
                FlightNumberActivity.FlightNumberIntentBuilder.create().setLocation(jfk).build(app.app())).setup().get();
    }

    private FlightNumberActivity waitFor(AddressActivity address) {
        FlightNumberActivity[] flight = new FlightNumberActivity[1];
        app.waitUntil(() -> {
            // peekNextStartedActivity looks without consuming, so app.follow can still take the
            // same intent once it names the flight screen.
            android.content.Intent next = shadowOf(address).peekNextStartedActivity();
            return next != null && FlightNumberActivity.class.getName().equals(next.getComponent().getClassName());
        });
        flight[0] = app.follow(address, FlightNumberActivity.class);
        return flight[0];
    }
}
