/*
 * Checks how the booking screen's supplier list reacts to each polling answer the test server
 * gives, one test per status, and that polling stops while the screen is stopped. Each test opens
 * the screen at a position chosen for that answer. It then waits on what is visible: the progress
 * bar, the list, the latest dialog and the rows' texts.
 */
package com.fensavio.app.presentation.booking;

import static com.fensavio.app.presentation.booking.BookingScreen.LAT;
import static com.fensavio.app.presentation.booking.BookingScreen.LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fensavio.app.R;
import com.fensavio.app.testing.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Vehicle polling as the server answers: 202 pending, 200 cars, 204 none near, 404 out of the service area. */
@RunWith(RobolectricTestRunner.class)
public class SupplierPollingTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void pending202ShowsLoadingUntilThePollAnswers200WithCars() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, LAT, LNG);
        View progress = booking.findViewById(R.id.supplier_progress_bar);
        RecyclerView list = booking.findViewById(R.id.supplier_recycler);

        // While the first answer is pending, the progress bar shows and the list is INVISIBLE
        // rather than GONE.
        app.waitUntil(() -> progress.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, list.getVisibility());

        BookingScreen.waitForCars(app, booking);
        // Once cars arrive, the bar is GONE and the rows carry vehicle class names.
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(AppRule.visibleTexts(booking).containsAll(Arrays.asList("Saloon", "Executive")));
    }

    @Test
    public void pollingRunsOnlyWhileTheScreenShows() {
        app.signIn("ann@example.com");
        ActivityController<BookingActivity> controller = BookingScreen.openController(app, LAT, LNG);
        BookingActivity booking = controller.get();
        app.waitUntil(() -> booking.findViewById(R.id.supplier_progress_bar).getVisibility() == View.VISIBLE);

        // The screen stays stopped for 3 s, and the adapter still holding no items shows that no
        // poll was answered meanwhile. After the restart, the same screen gets its cars.
        controller.pause().stop();
        app.runFor(3000);
        assertEquals(0, ((RecyclerView) booking.findViewById(R.id.supplier_recycler)).getAdapter().getItemCount());

        controller.restart().start().resume();
        BookingScreen.waitForCars(app, booking);
    }

    @Test
    public void noContent204OffersTheLocalFirmsWithTheirPhoneNumbers() {
        app.signIn("ann@example.com");
        // Epping Forest: inside the London area, but no supplier drives there
        BookingActivity booking = BookingScreen.open(app, 51.6575, 0.0500);

        app.waitUntil(() -> BookingScreen.dialogTexts().contains(booking.getString(R.string.no_cars_available_alert)));
        assertTrue(BookingScreen.dialogTexts().contains(booking.getString(R.string.sorry)));
        app.waitUntil(() -> AppRule.visibleTexts(booking).contains("Capital Cars"));
        // With no cars near the pickup, the drop-off row is hidden entirely.
        assertEquals(View.GONE, booking.findViewById(R.id.dropoff_container).getVisibility());

        View row = rowWith(booking, "Capital Cars");
        // Tapping a local firm's row opens the dialler with the firm's number as a tel: URI rather
        // than placing a call.
        row.performClick();
        Intent dial = shadowOf(booking).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+44 20 7946 0101", dial.getData().toString());
    }

    @Test
    public void notFound404IsOutOfTheServiceArea() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, 53.4774, -2.2309);

        // A 404 shows a different alert from the 204 case, followed by the empty-local-suppliers
        // text in the list area.
        app.waitUntil(() -> BookingScreen.dialogTexts().contains(booking.getString(R.string.local_suppliers_alert)));
        app.waitUntil(() -> AppRule.visibleTexts(booking).contains(booking.getString(R.string.empty_local_suppliers)));
    }

    /**
     * Searches only rows currently attached to the list, so the row must already be laid out;
     * throws when no row shows the exact text.
     */
    static View rowWith(BookingActivity booking, String text) {
        RecyclerView list = booking.findViewById(R.id.supplier_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (BookingScreen.contains(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
