/*
 * Checks the book-later picker on the booking screen. Each test signs in, opens the screen at
 * Westminster Abbey through BookingScreen, waits for cars and opens the picker from the
 * date-and-time field. The outcome is read from the SupplierManager singleton (pickup time and
 * booking type) and from the screen's texts and list rows. Tests shift Joda-Time's clock to reach
 * a given hour or to let time pass, and the @After method puts it back.
 */
package com.fensavio.app.presentation.booking;

import static com.fensavio.app.presentation.booking.BookingScreen.LAT;
import static com.fensavio.app.presentation.booking.BookingScreen.LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;

import com.fensavio.app.R;
import com.fensavio.app.presentation.address.AddressActivity;
import com.fensavio.app.presentation.booking.view.date.DateTimePickerView;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.util.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** Job: book later with the date and time picker; the list follows the chosen time. */
@RunWith(RobolectricTestRunner.class)
public class BookLaterTest {

    @Rule
    public final AppRule app = new AppRule();

    @After
    public void realClock() {
        // Tests move the Joda-Time clock with an offset; without this reset later tests in the
        // same run would see the shifted time.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void inAnHourAsksForTheDropOffThenShowsDateAndTimeAndPricesThatTrip() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, LAT, LNG);
        // The list is kept so its first row can be inspected after it is searched again for the
        // chosen time.
        RecyclerView list = BookingScreen.waitForCars(app, booking);

        DateTimePickerView picker = openPicker(booking);
        // Choosing a time with no drop-off set leads first to the address screen, which asks for
        // the drop-off.
        picker.findViewById(R.id.tv_one_hour).performClick();
        AddressActivity address = app.follow(booking, AddressActivity.class);
        assertEquals(booking.getString(R.string.to_pre_book), BookingScreen.text(address, R.id.tv_instruction));
        // The typed query and the row name are the same here; the row is matched by its exact
        // text.
        BookingScreen.chooseResult(app, address, "Tower of London", "Tower of London");
        // The address screen has already finished; its answer is handed back to the booking screen
        // by hand.
        BookingScreen.returnResult(booking, address);

        // Pickup time and type live in SupplierManager, so the screen's choice is checked there,
        // not only on screen.
        Date pickup = BookingScreen.suppliers().getPickupTime();
        assertTrue(DateUtils.isAtLeastHourFromNow(pickup));
        assertEquals("future", BookingScreen.suppliers().getBookingType());
        // The expected time text follows the device's 12- or 24-hour setting, as the screen does.
        String time = (DateUtils.is24HourClock() ? DateUtils.timeFormat24 : DateUtils.timeFormat12).format(pickup);
        assertEquals(DateUtils.displayDateFormat.format(pickup), BookingScreen.text(booking, R.id.tv_date_time_set_1));
        assertEquals(time, BookingScreen.text(booking, R.id.tv_date_time_set_2));

        // the list is searched again for that time and drop-off: fares, no arrival times
        BookingScreen.waitForFares(app, booking);
        // A pre-booked search answers with fares only, so the first row hides the arrival time and
        // shows the fare.
        View row = list.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.tv_eta).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.fv_fare).getVisibility());
    }

    @Test
    public void scrollingTodayBelowAnHourAheadSnapsBackToTheEarliestTime() {
        // at noon, so that the earliest time (an hour ahead) is still today
        DateTimeUtils.setCurrentMillisOffset(new DateTime().withTimeAtStartOfDay().plusHours(12).getMillis()
                - System.currentTimeMillis());
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, LAT, LNG);
        BookingScreen.waitForCars(app, booking);
        DateTimePickerView picker = openPicker(booking);
        NumberPicker hours = picker.findViewById(R.id.hour_picker);
        NumberPicker minutes = picker.findViewById(R.id.minute_picker);
        // The picker opens on the earliest time allowed, so its hour and minute are that boundary.
        int earliestHour = hours.getValue();
        int earliestMinute = minutes.getValue();
        // Date wheel position 0 is today, labelled with the resource string.
        assertEquals(0, ((NumberPicker) picker.findViewById(R.id.date_picker)).getValue());
        assertEquals(booking.getString(R.string.today),
                ((NumberPicker) picker.findViewById(R.id.date_picker)).getDisplayedValues()[0]);

        // When the earliest hour is 0 there is no earlier hour on the wheel to scroll to, so this
        // check is skipped.
        if (earliestHour > 0) {
            // Scrolling one hour below the boundary is undone by the picker: both wheels snap back
            // to the earliest hour and minute.
            scroll(picker, hours, earliestHour - 1);
            assertEquals(earliestHour, hours.getValue());
            assertEquals(earliestMinute, minutes.getValue());
        }
        // tomorrow any hour may be chosen
        scroll(picker, (NumberPicker) picker.findViewById(R.id.date_picker), 1);
        scroll(picker, hours, 0);
        assertEquals(0, hours.getValue());
    }

    @Test
    public void aTimeLessThanAnHourAheadIsRefusedAndTheBookingStaysImmediate() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, LAT, LNG);
        BookingScreen.waitForCars(app, booking);
        DateTimePickerView picker = openPicker(booking);

        // the person waits ten minutes before tapping Set on the earliest time offered
        DateTimeUtils.setCurrentMillisOffset(10 * 60 * 1000L);
        app.idleFor(1100);
        picker.findViewById(R.id.tv_set).performClick();
        app.idleFor(1000);

        // Set is refused with the advance-booking message, and nothing is stored: no pickup time,
        // type still "immediate".
        assertTrue(AppRule.visibleTexts(booking).contains(booking.getString(R.string.prebookings_must_be_made_in_advance)));
        assertNull(BookingScreen.suppliers().getPickupTime());
        assertEquals("immediate", BookingScreen.suppliers().getBookingType());
        // The date-and-time field stays on screen so another time can be chosen.
        assertEquals(View.VISIBLE, booking.findViewById(R.id.tv_date_time).getVisibility());
    }

    /**
     * The picker is expected to be visible straight after the tap, without waiting.
     */
    static DateTimePickerView openPicker(BookingActivity booking) {
        booking.findViewById(R.id.tv_date_time).performClick();
        DateTimePickerView picker = booking.findViewById(R.id.dtp_picker);
        assertEquals(View.VISIBLE, picker.getVisibility());
        return picker;
    }

    /** The person scrolls the wheel to the value. */
    static void scroll(DateTimePickerView picker, NumberPicker wheel, int value) {
        // NumberPicker.setValue does not notify the value-change listener, so the picker's own
        // onValueChange is called with the old and new values, as a scroll by hand would trigger
        // it.
        int old = wheel.getValue();
        wheel.setValue(value);
        picker.onValueChange(wheel, old, value);
    }
}
