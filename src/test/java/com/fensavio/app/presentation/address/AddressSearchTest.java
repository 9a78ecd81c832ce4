/*
 * Drives AddressActivity through search, refinement of places with several candidates, the list of
 * recent places kept on the device, and the home bookmark. Some tests reach it from
 * BookingActivity, opened at the LAT and LNG position, and hand its result back through the
 * BookingScreen helpers. Others launch it directly with an address type through controller().
 * shown() and result() read the listed locations and the returned Location.
 */
package com.fensavio.app.presentation.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.RecentLocations;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.booking.BookingScreen;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.testing.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Job: address search, refinement, recent places kept on the device, home and work bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {

    /** Paddington Station */
    private static final double LAT = 51.5154;
    /**
     * Together with LAT this is the user's position; searches rank their results by distance from
     * it.
     */
    private static final double LNG = -0.1755;
    /**
     * The full address line the home bookmark is expected to show.
     */
    private static final String MUSEUM = "British Museum, Great Russell Street, London WC1B 3DG";

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void typingSearchesPlacesNearestTheUserFirstAndThePickedOneBecomesThePickup() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, LAT, LNG);
        // The pickup starts as the place found at the user's position; waiting for it ensures the
        // screen has loaded before the tap.
        app.waitUntil(() -> "Paddington Station".equals(BookingScreen.pickupText(booking)));
        booking.findViewById(R.id.pickup_frame_container).performClick();
        AddressActivity address = app.follow(booking, AddressActivity.class);
        EditText search = address.findViewById(R.id.search_view);

        search.setText("st");
        // Two letters are not searched: after 500 ms the list is still empty.
        app.idleFor(500);
        assertEquals(0, shown(address).size());

        search.setText("station");
        // Both stations match, and the one at the user's position comes first.
        app.waitUntil(() -> shown(address).size() == 2);
        assertEquals("Paddington Station", shown(address).get(0).getDisplayName());
        assertEquals("King's Cross Station", shown(address).get(1).getDisplayName());

        BookingScreen.tapRow(app, address, R.id.rv_locations, "King's Cross Station");
        app.waitUntil(address::isFinishing);
        // Passes the finished activity's result back to the booking screen, as onActivityResult
        // would.
        BookingScreen.returnResult(booking, address);

        assertEquals("King's Cross Station", BookingScreen.pickupText(booking));
        // The pickup held by SupplierManager now has the chosen station's latitude.
        assertEquals(51.5308, BookingScreen.suppliers().getPickupLocation().getLatitude(), 1e-6);
        boolean tracked = false;
        // Drains the services the app started: getNextStartedService gives null once none are
        // left, which ends the loop, and tracked becomes true if any of them carried the search
        // event with the pickup reason.
        for (android.content.Intent event; (event = org.robolectric.Shadows.shadowOf(app.app()).getNextStartedService()) != null; ) {
            tracked |= "Search".equals(event.getStringExtra("mix::panel::event"))
                    && "Pickup".equals(event.getStringExtra("reason"));
        }
        assertTrue("the search is tracked", tracked);
    }

    @Test
    public void aPlaceWithOneCandidateIsTakenAndOneWithSeveralIsRefinedOnASheet() {
        app.signIn("ann@example.com");
        AddressActivity address = launch("dropoff_address");
        ((EditText) address.findViewById(R.id.search_view)).setText("heathrow");
        // Tapping a place with several candidates opens the refinement sheet instead of finishing.
        BookingScreen.tapRow(app, address, R.id.rv_locations, "Heathrow Airport (LHR)");

        View sheet = address.findViewById(R.id.location_refinement);
        app.waitUntil(() -> sheet.getVisibility() == View.VISIBLE);
        assertEquals(4, ((RecyclerView) address.findViewById(R.id.rv_refinement)).getAdapter().getItemCount());
        // Back closes the sheet first; after its 600 ms animation the sheet is gone and the
        // activity is still open.
        address.onBackPressed();
        BookingScreen.playAnimations(app, address, 600);
        assertEquals(View.GONE, sheet.getVisibility());
        assertTrue(!address.isFinishing());

        BookingScreen.tapRow(app, address, R.id.rv_locations, "Heathrow Airport (LHR)");
        // Picking a candidate on the sheet finishes the activity with that candidate as the
        // result.
        BookingScreen.tapRow(app, address, R.id.rv_refinement, "Heathrow Terminal 3");
        app.waitUntil(address::isFinishing);
        assertEquals("Heathrow Terminal 3", result(address).getDisplayName());

        AddressActivity second = launch("dropoff_address");
        // A place with a single candidate is taken straight away and marked final.
        BookingScreen.chooseResult(app, second, "tower", "Tower of London");
        assertEquals("Tower of London", result(second).getDisplayName());
        assertTrue(result(second).isFinal());
    }

    @Test
    public void theTenLatestPlacesAreKeptOnTheDeviceNewestFirst() throws Exception {
        app.signIn("ann@example.com");
        // Eleven picks against a limit of ten: the first, King's Cross, must be dropped and the
        // last must be shown first.
        String[][] picks = {{"cross", "King's Cross Station"}, {"museum", "British Museum"},
                {"tower", "Tower of London"}, {"abbey", "Westminster Abbey"}, {"paddington", "Paddington Station"},
                {"epping", "Epping Forest Visitor Centre"}, {"times", "Times Square"}, {"empire", "Empire State Building"},
                {"grand central", "Grand Central Terminal"}, {"zoo", "Central Park Zoo"},
                {"manchester", "Manchester Piccadilly"}};
        for (String[] pick : picks) {
            ActivityController<AddressActivity> controller = controller("pickup_address");
            BookingScreen.chooseResult(app, controller.get(), pick[0], pick[1]);
            // Each pick runs in its own activity, which is closed before the next one, as when a
            // user leaves the screen.
            controller.pause().stop().destroy();
        }
        // Gives the write to the device time to finish.
        app.idleFor(500);

        // the app is started again: the recent places are read back from the device
        Field instance = RecentLocations.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the singleton forces RecentLocations to be built again, so it reads from the
        // device rather than from memory.
        instance.set(null, null);
        AddressActivity address = launch("pickup_address");
        app.waitUntil(() -> shown(address).size() == 10);

        List<String> names = new ArrayList<>();
        for (Location location : shown(address)) {
            names.add(location.getDisplayName());
        }
        assertEquals("Manchester Piccadilly", names.get(0));
        assertEquals("British Museum", names.get(9));
        assertTrue(!names.contains("King's Cross Station"));
    }

    @Test
    public void homeIsSetOnceThenTakenWithOneTap() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, LAT, LNG);
        app.waitUntil(() -> "Paddington Station".equals(BookingScreen.pickupText(booking)));
        booking.findViewById(R.id.dropoff_frame_container).performClick();
        AddressActivity address = app.follow(booking, AddressActivity.class);

        // The home bookmark is not set yet, so tapping it opens a further address search for home.
        address.findViewById(R.id.bav_home).findViewById(R.id.ll_root).performClick();
        AddressActivity home = app.follow(address, AddressActivity.class);
        assertEquals(address.getString(R.string.title_activity_address_home),
                ((EditText) home.findViewById(R.id.search_view)).getHint().toString());
        BookingScreen.chooseResult(app, home, "museum", "British Museum");
        BookingScreen.returnResult(address, home);
        // The bookmark is saved through the server; UserManager holding it shows that the save has
        // completed.
        app.waitUntil(() -> com.fensavio.app.model.bootstrap.UserManager.getInstance().getBookmarks() != null
                && !com.fensavio.app.model.bootstrap.UserManager.getInstance().getBookmarks().isEmpty());
        assertTrue(AppRule.visibleTexts(address).toString(), AppRule.visibleTexts(address).contains(MUSEUM));

        // Once set, the home bookmark returns straight away without another search.
        address.findViewById(R.id.bav_home).findViewById(R.id.ll_root).performClick();
        app.waitUntil(address::isFinishing);
        BookingScreen.returnResult(booking, address);
        // The drop-off shows the home label rather than the address, and it is placed at the
        // museum's latitude.
        assertEquals(booking.getString(R.string.home), BookingScreen.text(booking, R.id.tv_dropoff));
        assertEquals(51.5194, BookingScreen.suppliers().getDropoffLocation().getLatitude(), 1e-6);

        // a later search shows the bookmark the server now holds
        AddressActivity later = launch("pickup_address");
        assertTrue(AppRule.visibleTexts(later).contains(MUSEUM));
    }

    private AddressActivity launch(String type) {
        return controller(type).get();
    }

    private ActivityController<AddressActivity> controller(String type) {
        // The intent carries the address type and the pickup position; setup() runs the activity
        // through create, start and resume so that it is ready for input.
        return Robolectric.buildActivity(AddressActivity.class, AddressActivity.AddressIntentBuilder.create()
                .setAddressType(type).setPickupLocation(LAT, LNG).build(app.app())).setup();
    }

    @SuppressWarnings("unchecked")
    static List<Location> shown(AddressActivity address) {
        RecyclerView list = address.findViewById(R.id.rv_locations);
        // Gives an empty list while the adapter or its items are not set yet, so the waitUntil
        // predicates can call size() without a NullPointerException.
        return list.getAdapter() == null ? new ArrayList<>()
                : ((ItemAdapter<Location, ?>) list.getAdapter()).getItems() == null ? new ArrayList<>()
                : ((ItemAdapter<Location, ?>) list.getAdapter()).getItems();
    }

    static Location result(AddressActivity address) {
        // The chosen place comes back as a Parcelable extra in the result intent.
        return org.robolectric.Shadows.shadowOf(address).getResultIntent().getParcelableExtra("Constants.Extras.Address");
    }
}
