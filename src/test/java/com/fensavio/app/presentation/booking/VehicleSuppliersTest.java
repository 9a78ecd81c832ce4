/*
 * Checks how the booking screen filters vehicles by class tab and orders suppliers by ETA or by
 * fare. The helpers read the list's items straight from its adapter and find a tab view by its
 * label. Sorting by price first sends the user to the address screen for a drop-off, because fares
 * need one. The result is then returned and the test waits for fares before it compares the order.
 */
package com.fensavio.app.presentation.booking;

import static com.fensavio.app.presentation.booking.BookingScreen.LAT;
import static com.fensavio.app.presentation.booking.BookingScreen.LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.CarDetails;
import com.fensavio.app.presentation.address.AddressActivity;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.testing.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job: vehicle classes and the supplier list, sorted by ETA or by price. */
@RunWith(RobolectricTestRunner.class)
public class VehicleSuppliersTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void aVehicleClassTabListsOnlyTheCarsOfThatClass() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, LAT, LNG);
        RecyclerView list = BookingScreen.waitForCars(app, booking);
        // Before any tab is chosen, the first car listed is a Saloon.
        assertEquals("Saloon", cars(list).get(0).getType());

        tab(booking, "Executive").performClick();
        // The tab change refreshes the list after a delay, so the looper is idled before the items
        // are read.
        app.idleFor(500);

        List<CarDetails> cars = cars(list);
        assertEquals(1, cars.size());
        assertEquals("Thames Executive", cars.get(0).getSupplierName());
        // The tab label is shown in capitals even though the class is named "Executive".
        assertTrue(AppRule.visibleTexts(booking).contains("EXECUTIVE"));
    }

    @Test
    public void sortingByPriceAsksForADropOffThenOrdersByFareAndEtaOrdersByArrival() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, LAT, LNG);
        RecyclerView list = BookingScreen.waitForCars(app, booking);

        booking.findViewById(R.id.price_button).performClick();
        AddressActivity address = app.follow(booking, AddressActivity.class);
        // The address screen explains why it was opened with the fare-sorting instruction.
        assertEquals(booking.getString(R.string.to_sort_by_fare), BookingScreen.text(address, R.id.tv_instruction));
        BookingScreen.chooseResult(app, address, "Tower of London", "Tower of London");
        BookingScreen.returnResult(booking, address);
        BookingScreen.waitForFares(app, booking);
        assertEquals(2, cars(list).size());

        List<CarDetails> byPrice = cars(list);
        // Fares are compared as parsed numbers, since a string comparison would put "10.00" before
        // "9.50".
        assertTrue(Double.parseDouble(byPrice.get(0).getFare()) <= Double.parseDouble(byPrice.get(1).getFare()));
        assertTrue(booking.findViewById(R.id.price_button).isActivated());

        booking.findViewById(R.id.eta_button).performClick();
        List<CarDetails> byEta = cars(list);
        // The ETA sort reorders items already loaded, so no wait comes before the read.
        assertTrue(Integer.parseInt(byEta.get(0).getEta()) <= Integer.parseInt(byEta.get(1).getEta()));
        assertTrue(booking.findViewById(R.id.eta_button).isActivated());
    }

    /**
     * The adapter's generic types are erased at runtime, hence the unchecked cast. The helper
     * reads the items from the adapter, which does not depend on which rows are laid out.
     */
    @SuppressWarnings("unchecked")
    static List<CarDetails> cars(RecyclerView list) {
        return ((ItemAdapter<CarDetails, ?>) list.getAdapter()).getItems();
    }

    /**
     * Looks only at the TabLayout's first child, the strip that holds one view per tab.
     */
    static android.view.View tab(BookingActivity booking, String name) {
        TabLayout tabs = booking.findViewById(R.id.vehicle_tabs);
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (BookingScreen.contains(strip.getChildAt(i), name)) {
                return strip.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + name);
    }
}
